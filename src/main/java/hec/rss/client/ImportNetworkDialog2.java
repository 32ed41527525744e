/*
 * Runs a six-step Swing wizard that copies the elements of a reservoir network from another
 * watershed into a new network in the current workspace. The constructor calls init, which checks
 * for the current workspace, an open study and a stream alignment; if any check fails, setVisible
 * never shows the dialog. The panels are chained by name: SelectWatershed, SelectManager,
 * NewNetwork, AssignStreams, ResolveComputationPoints, Summary. As the user moves forward,
 * changingPanels loads the source workspace and network and passes them on to later panels. On
 * finish, the stream and computation-point assignments are applied to the loaded source network,
 * which is written out under the new name, and the source workspace is closed.
 */
package hec.rss.client;

import hec.client.SummaryWizardPanel;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.StreamAlignment;
import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.model.WatershedLocation;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.RuleResolution;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import hec.watershed.model.ConditionDataList;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Cursor;
import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

public class ImportNetworkDialog2 extends WizardDialog {
	protected NewNetworkPanel _newNetworkPanel;
	protected SelectWatershedWizardPanel _selectWatershedPanel;
	protected SelectManagerWizardPanel _selectNetworkPanel;
	protected AssignStreamStationingPanel _assignStreamsPanel;
	protected ResolveComputationPointsPanel _resolveComputationPointsPanel;
	protected SummaryWizardPanel _summaryPanel;
	/**
	 * Nothing in this class reads or writes these selected elements.
	 */
	protected NamedType[] _selectedElements;
	/**
	 * Source watershed workspace opened at step 1; it is set back to null by closeWorkspace on
	 * both cancel and finish.
	 */
	protected ClientWorkspace _importFromWksp;
	/**
	 * Source network loaded into _importFromWksp; updateConfiguration changes this in-memory copy
	 * before saveNetwork writes it under the new name.
	 */
	protected RssSystem _importFromNetwork;
	protected RssSystem _importToNetwork;
	protected StreamAlignment _streamAlignment;
	protected ConditionDataList _conditionList;
	/**
	 * Set by dialogCanceled, and also by setVisible when init failed, so isCanceled reports true
	 * in both cases.
	 */
	protected boolean _canceled = false;
	/**
	 * Result of init; when false, setVisible refuses to show the dialog.
	 */
	protected boolean _initializedOk = false;

	public ImportNetworkDialog2(Frame parent, boolean modal){
		super(parent, modal);
		// init fills _selectWatershedPanel and _resolveComputationPointsPanel, so the panels must
		// already be built by the time the constructor body runs.
		_initializedOk = init();
	}


	/**
	 * build all the controls of the panel
	 */
	protected void buildControls() {
		// Adds the six panels in wizard order, then packs so the packed size can serve as the
		// fallback when no saved size is stored.
		super.buildControls();
		buildSelectWatershedPanel();
		buildSelectNetworkPanel();
		buildNewNetworkPanel();
		buildAssignElementsPanel();
		buildResolveComputationPointsPanel();
		buildSummaryPanel();
		pack();
        String wstr, hstr;
		wstr = ClientApp.app().getAppProp("ImportDialog.Width");
		hstr = ClientApp.app().getAppProp("ImportDialog.Height");
		String xstr, ystr;
		xstr = ClientApp.app().getAppProp("ImportDialog.X");
		ystr = ClientApp.app().getAppProp("ImportDialog.Y");
		// Saved size and location come from the app properties that setVisible(false) stores; each
		// parse falls back to the current packed width, height, x or y.
		if((wstr != null) && (hstr != null)) {
			setSize(RMAIO.parseInt(wstr,getWidth()), RMAIO.parseInt(hstr,getHeight()));
		}
		// Centers on the parent first, so the dialog is still centered when no saved position
		// exists or only one of X and Y was saved.
		setLocationRelativeTo(getParent());
		if((xstr != null) && (ystr != null)) {
			setLocation(RMAIO.parseInt(xstr,getX()), RMAIO.parseInt(ystr,getY()));
		}
		// Calls the superclass directly, so this title is used as given and the override below is
		// bypassed.
		super.setTitle("Import Network Elements");
	}
	/**
	 * Ignores its argument and puts the current step into the title; for example, on the
	 * AssignStreams panel getCurrentStep gives 4, so the title becomes "Import Network Wizard -
	 * Step 4 of 6". Only the first digit is used, which is enough for steps 1 to 6.
	 */
	public void setTitle(String title) {
		super.setTitle("Import Network Wizard - Step X of 6".replace('X', String.valueOf(getCurrentStep()).charAt(0)));
	}
	protected void buildSelectWatershedPanel() {
		_selectWatershedPanel = new SelectWatershedWizardPanel();
		// The names set here must match the names the other panels use and the names tested in
		// changingPanels, or the wizard skips the loading work for that step.
		_selectWatershedPanel.setNextPanelName("SelectManager");
		_selectWatershedPanel.setAppServer(ClientApp.app().getAppServer());
		addWizardPanel(_selectWatershedPanel);
	}
	protected void buildSelectNetworkPanel() {
		// Lists managers of the RssSystem class under the "rss" type, from the workspace that
		// openWorkspace later passes in.
		_selectNetworkPanel = new SelectManagerWizardPanel(RssSystem.class.getName(), "rss", "Networks");
		_selectNetworkPanel.setPanelTitle("Select the Network to Import Elements from");
		_selectNetworkPanel.setBackPanelName("SelectWatershed");
		_selectNetworkPanel.setNextPanelName("NewNetwork");
		addWizardPanel(_selectNetworkPanel);
	}
	protected void buildNewNetworkPanel() {
		_newNetworkPanel = new NewNetworkPanel();
		_newNetworkPanel.setBackPanelName("SelectManager");
		_newNetworkPanel.setNextPanelName("AssignStreams");
		// Sets up the new-network panel to name a manager of the network class with the "rsys"
		// extension, the same type and extension that saveNetwork uses to build the target
		// identifier.
		_newNetworkPanel.setManagerType("rss", RSimNetworkMode.NETWORK_CLASSNAME, "Reservoir Network", "rsys");
		addWizardPanel(_newNetworkPanel);
    }
	protected void buildAssignElementsPanel() {
		_assignStreamsPanel = new AssignStreamStationingPanel();
		_assignStreamsPanel.setBackPanelName("NewNetwork");
		_assignStreamsPanel.setNextPanelName("ResolveComputationPoints");
		addWizardPanel(_assignStreamsPanel);
	}
	protected void buildResolveComputationPointsPanel() {
		_resolveComputationPointsPanel = new ResolveComputationPointsPanel();
		_resolveComputationPointsPanel.setBackPanelName("AssignStreams");
		_resolveComputationPointsPanel.setNextPanelName("Summary");
		addWizardPanel(_resolveComputationPointsPanel);
	}		
	protected void buildSummaryPanel() {
		_summaryPanel = new SummaryWizardPanel();
		_summaryPanel.setPanelTitle("Import Summary");
		_summaryPanel.setBackPanelName("ResolveComputationPoints");
		addWizardPanel(_summaryPanel);
	}
	/**
	 * Returns false after showing a message when there is no current workspace, no study data list
	 * or open study, or no stream alignment; the constructor keeps the result in _initializedOk.
	 */
	protected boolean init() {
        Study openStudy = null;
        StudyDataList studyDataList = null;
    	ClientWorkspace wksp = ClientApp.Workspace();
		if(wksp == null) {
			JOptionPane.showMessageDialog(this,"Failed to Find the current watershed");
			return false;
		} 
		studyDataList = (StudyDataList) wksp.getDataListContainer().
				          getDataList(Study.class.getName());
		if (studyDataList != null) {
				openStudy = (Study) studyDataList.getOpenStudy();
		}

        if(studyDataList == null || openStudy == null) {
        	JOptionPane.showMessageDialog(this,"Failed to Find the Study Data List");
        	System.out.println("openStudy: Failed to find StudyDataList");
            return false;
        }
 		// The condition list is not checked for null here; it is passed as is to the resolve
 		// panel.
 		ConditionDataList configDataList = (ConditionDataList) ClientApp.Workspace().
 			getDataListContainer().getDataList(Condition.class.getName());
 		StreamAlignment streamAlignment = null;
		Vector streamAlignmentIdentifiers = wksp.getManagerIDList(StreamAlignment.class.getName());
		// Only the first stream alignment identifier is used. If that identifier is null, the
		// alignment stays null and init still succeeds.
		if(streamAlignmentIdentifiers.size() > 0) {
			Identifier id = (Identifier)streamAlignmentIdentifiers.elementAt(0);
        	if(id != null) {
        		streamAlignment = (StreamAlignment)wksp.openManager(id);
        		if(streamAlignment == null) {
					JOptionPane.showMessageDialog(this,"Failed to Open Stream Alignment");
        			return false;
        		}
			}
		} else {
			JOptionPane.showMessageDialog(this,"No available Stream Alignments");
			return false;
		}		
		// Defaults the first step to the current watershed and workspace, so importing from the
		// same watershed needs no extra choice.
		setWatershedLocation(ClientApp.app().getWatershedLocation(), ClientApp.Workspace().getIdentifier());
		setConfigurationList(configDataList, openStudy);
		setStreamAlignment(streamAlignment);
	    
		return true;
	}
	/**
	 * Maps the current panel to its step number for the title. Any other panel, including the
	 * summary panel, gives 6.
	 */
	protected int getCurrentStep() {
		WizardPanel currentPanel = getCurrentPanel();
		if (currentPanel == _newNetworkPanel) {
			return 3;
		} else if(currentPanel == _selectWatershedPanel) {
			return 1;
		}else if(currentPanel == _selectNetworkPanel) {
			return 2;
		} else if(currentPanel == _assignStreamsPanel) {
			return 4;
		} else if(currentPanel == _resolveComputationPointsPanel) {
			return 5;
		} else {
			return 6;
		}
	}
	/**
	 * Work is done only for the five forward moves tested below. Moving back, or moving to any
	 * other panel name, just switches panels. The finally block restores the cursor even when
	 * loading throws.
	 */
	protected void changingPanels(String nextPanelName) {
		WizardPanel currentPanel = getCurrentPanel();
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (currentPanel == _selectWatershedPanel && "SelectManager".equals(nextPanelName)) {
				openWorkspace();
			} else if (currentPanel == _selectNetworkPanel && "NewNetwork".equals(nextPanelName)) {
				openNetwork();
				// Prefills the new network's name and description from the source network, which
				// openNetwork has just loaded.
				_newNetworkPanel.setNetworkName(_importFromNetwork.getName());
				_newNetworkPanel.setNetworkDescription(_importFromNetwork.getDescription());
			} else if (currentPanel == _newNetworkPanel && "AssignStreams".equals(nextPanelName)) {
				ClientWorkspace workspace = ClientApp.Workspace();
				_assignStreamsPanel.setWorkspace(workspace);
				String actualNewNetworkName = _newNetworkPanel.getNewNetworkName();
				_assignStreamsPanel.setNewNetworkName(actualNewNetworkName);
			} else if (currentPanel == _assignStreamsPanel && "ResolveComputationPoints".equals(nextPanelName)) {
				// Saves the stream assignments before the resolve step, so that step works with
				// streams already remapped.
				_assignStreamsPanel.saveImportNetworkStreams(true);			// save the stream assignments
				ClientWorkspace workspace = ClientApp.Workspace();
				_resolveComputationPointsPanel.setWorkspace(workspace);
				_resolveComputationPointsPanel.setNewNetworkName( _newNetworkPanel.getNewNetworkName() );
				_resolveComputationPointsPanel.setImportFromNetwork(_importFromNetwork);
			} else if ( currentPanel == _resolveComputationPointsPanel && "Summary".equals(nextPanelName)) {
				// Builds the summary HTML each time the user enters the last step, so it reflects
				// any changes made after going back.
				createSummaryText();
			}
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	/**
	 * Asks the first panel to open the chosen workspace. Later panels are given the workspace only
	 * when it is a different object from the one held before, so going back and forward with the
	 * same choice keeps their state.
	 */
	protected void openWorkspace() {
		ClientWorkspace oldWorkspace = _importFromWksp;
		ClientWorkspace importFromWorkspace = _selectWatershedPanel.openSelectedWorkspace();
		_importFromWksp = importFromWorkspace;

		if(oldWorkspace != _importFromWksp){
            _selectNetworkPanel.setWorkspace(_importFromWksp);
            _assignStreamsPanel.setWorkspace(_importFromWksp);
		}
	}
	/**
	 * With no network selected, this returns without changing the source network or the stream
	 * panel.
	 */
	protected void openNetwork() {
        Identifier selectedIdentifier = _selectNetworkPanel.getSelectedIdentifier();

        if(selectedIdentifier == null) {
			return;
		}
		if(_importFromNetwork != null) {
			// Choosing a different network unloads the old one from the source workspace before
			// opening the new one, so only one source network is held at a time. Choosing the same
			// identifier again reuses the copy already loaded.
			if(!selectedIdentifier.equals(_importFromNetwork.getIdentifier())) {
				_importFromWksp.unloadManager("rss", _importFromNetwork.getIdentifier());
				_importFromNetwork = (RssSystem)_importFromWksp.openManager("rss", selectedIdentifier);
			}
		} else {
			_importFromNetwork = (RssSystem)_importFromWksp.openManager("rss", selectedIdentifier);
		}	
		
        _assignStreamsPanel.setImportFromNetwork(_importFromNetwork);
        _assignStreamsPanel.setStreamAlignment(_streamAlignment);
	}
	protected void createNetwork() {
    	String networkName = _newNetworkPanel.getNewNetworkName();
    	String networkDescription = _newNetworkPanel.getNewNetworkDescription();
	}
	protected void dialogCanceled(){
		// The flag is set before cleanup, so isCanceled is already true even if closing the
		// workspace throws.
		_canceled = true;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			closeWorkspace();
		}finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	/**
	 * Answering No leaves the dialog open with nothing saved. On Yes, the steps run in order: save
	 * streams, apply the chosen condition and mappings, write the new network, close the source,
	 * then hide the dialog.
	 */
	protected void dialogFinished() {
		String newNetworkName = _newNetworkPanel.getNewNetworkName();
		String msg = "Proceeding with the Import operation will create a new network with the name: " +  newNetworkName + "\nContinue?";
		int response = JOptionPane.showConfirmDialog(this, msg, 
			"Continue with Import", JOptionPane.YES_NO_OPTION);
		if(response == JOptionPane.YES_OPTION) {
			// Restores the cursor that was active before, rather than the default cursor, once
			// saving ends or fails.
			Cursor originalCursor = getCursor();

			// create the new rss file in the directory
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				_assignStreamsPanel.saveImportNetworkStreams(true);			// save the stream assignments
				HashMap computationPointMap = _resolveComputationPointsPanel.getComputationPointMap();
				Condition selectedCondition = _resolveComputationPointsPanel.getSelectedConfiguration();
				updateConfiguration(_importFromNetwork, selectedCondition, computationPointMap);
				String newNetworkDescription = _newNetworkPanel.getNewNetworkDescription(); 
				saveNetwork(_importFromNetwork, newNetworkName, newNetworkDescription);
				closeWorkspace();
				setVisible(false);
			} finally {
				setCursor(originalCursor);
			}
		}
	}
	/**
	 * Appends one HTML line naming the type and name of the rule's first element and the name of
	 * its second element, in bold.
	 */
	protected void importSuccessMsg(StringBuffer sb, RuleResolution importRule) {
		sb.append(importRule.first.getElementType());
		sb.append(" <b>");
		sb.append(importRule.first.getName());
		sb.append("</b> imported successfully from <b>");
		sb.append(importRule.second.getName());
		sb.append("</b><br>");
	}
	/**
	 * Does the same as importSuccessMsg but in red, with failure wording.
	 */
	protected void importFailedMsg(StringBuffer sb, RuleResolution importRule) {
		
		sb.append("<font=+0 color=red>");
		sb.append(importRule.first.getElementType());
		sb.append(" <b>");
		sb.append(importRule.first.getName());
		sb.append("</b> failed to import from <b>");
		sb.append(importRule.second.getName());
		sb.append("</b></font><br>");
	}
	/**
	 * Returns without changes if any argument is null. Otherwise it sets the condition on the
	 * network, clears its stream alignment, and rebinds each source element in the map to its
	 * target from the condition.
	 */
	protected void updateConfiguration( RssSystem newNetwork, Condition configuration, HashMap conditionToElementMap ) {
		List updateFailures = new ArrayList();
		if( newNetwork == null || configuration == null || conditionToElementMap == null) {
			return;
		}
		newNetwork.setConfigurationForImport(configuration);
		newNetwork.clearStreamAlignment();
		if(conditionToElementMap.keySet() == null ) {
			return;
		}
		Object[] elementArry = conditionToElementMap.keySet().toArray();
	// junction elements
		for(int i=0; i<elementArry.length; i++) {
			Object sourceInst =  elementArry[i];
			Object targetInst = conditionToElementMap.get(sourceInst) ;
			if( sourceInst instanceof JunctionElement) {
				if(targetInst instanceof ComputationPoint) {
					JunctionElement jElement = (JunctionElement) sourceInst;
					jElement.setComputationPoint((ComputationPoint)targetInst);
				} else {
					((JunctionElement)sourceInst).setComputationPoint(null);
					updateFailures.add(sourceInst);
				}
			}
		}
	// all other elements; junctions were set in the previous loop
		for(int i=0; i<elementArry.length; i++) {
			Object sourceInst = elementArry[i];
			Object targetInst = conditionToElementMap.get(sourceInst);
			if( !(sourceInst instanceof JunctionElement)) {
				// A Reservoir target gives its name, id, label position and description to the
				// reservoir element. Any other target sets the project id to Long.MIN_VALUE and
				// records a failure.
				if( sourceInst instanceof ReservoirElement) {
					ReservoirElement res = (ReservoirElement) sourceInst;
					if(targetInst instanceof Reservoir) {
	                    Reservoir targetReservoir = (Reservoir)targetInst;
	                    ((Element)res).setName(targetReservoir.getName());
	                    res.setReservoirProjectId(targetReservoir.getId());
						res.setLabelPosition(targetReservoir.getLabelPosition());
						res.setDescription(targetReservoir.getDescription());
					} else {
						res.setReservoirProjectId(Long.MIN_VALUE);
						updateFailures.add(sourceInst);
					}
				} 
				if( sourceInst instanceof DiversionElement) {
					DiversionElement div = (DiversionElement) sourceInst;
					// A Diversion target gives its name, description and id to the diversion
					// element; otherwise the project id is set to Long.MIN_VALUE.
					if(targetInst instanceof Diversion) {
						Diversion target = (Diversion)targetInst;
						((Element)div).setName(target.getName());
						div.setDescription(target.getDescription());
	                    div.setDiversionProjectId(target.getId());
	                } else {
						div.setDiversionProjectId(Long.MIN_VALUE);
						updateFailures.add(sourceInst);
					}
				} else if( sourceInst instanceof DivertedOutletElement) {
					DivertedOutletElement out = (DivertedOutletElement) sourceInst;
					// A diverted outlet takes its name, description and project id only from a
					// Diversion target. Other targets leave the outlet unchanged.
					if(targetInst instanceof Diversion) {
						Diversion targetDiv = (Diversion)targetInst;
						if(targetDiv == null){
							out.setDiversionProjectId(Long.MIN_VALUE);
						} else {
							((Element)out).setName(targetDiv.getName());
							out.setDescription(targetDiv.getDescription());
	                        out.setDiversionProjectId(targetDiv.getId());
	                    }
					}
				} else {
					updateFailures.add(sourceInst);
				}
			}
		}
		
		// Runs updateSegments on every reservoir element in the network after the renames and id
		// changes above.
		Vector v = newNetwork.getElementVectorByClass(ReservoirElement.class.getName());
		for(int i=0; i<v.size(); i++){
			ReservoirElement re = (ReservoirElement) v.get(i);
			re.updateSegments();
		}
    }

	/**
	 * Writes the in-memory source network to a file under the new name, then loads that file into
	 * a target manager in the current workspace and saves it there.
	 */
	protected void saveNetwork(RssSystem newNetwork, String newNetworkName, String newNetworkDescription) {
		ClientWorkspace wksp = ClientApp.Workspace();
		Identifier targetNetworkId = wksp.getManagerIdentifier("rss", RSimNetworkMode.NETWORK_CLASSNAME, newNetworkName, "rsys");
		targetNetworkId.setDescription(newNetworkDescription);

		RmiFileManager fileManager = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
		boolean fileExists = false;
		try {
			fileExists = fileManager.fileExists(targetNetworkId);
		} catch(RemoteException re) {
			System.out.println("validForm: RMI Error checking existance of directory " + targetNetworkId);
		}

		RssSystem targetNetwork =  null;
		if(fileExists) {
			targetNetwork = (RssSystem) wksp.openManagerByName("rss", RSimNetworkMode.NETWORK_CLASSNAME, newNetworkName);
		}
		// A new manager is created when no file exists or when opening the existing one by name
		// returns null.
		if(targetNetwork == null) {
			targetNetwork = (RssSystem) wksp.newManager("rss", RSimNetworkMode.NETWORK_CLASSNAME);
		}
		targetNetwork.setIdentifier(targetNetworkId);
		targetNetwork.setName(newNetworkName);
		targetNetwork.setDescription(newNetworkDescription);
		String sourceName = newNetwork.getName();
		String sourceDescription = newNetwork.getDescription();
		Identifier sourceNetworkId = newNetwork.getIdentifier();
		// The source network temporarily takes the target's name, description and identifier so
		// that the written file carries the new identity.
		newNetwork.setName(newNetworkName);
		newNetwork.setDescription(newNetworkDescription);
		
	// now write out the newNetwork file
		Identifier fileID;
		if(fileExists) {
			fileID = wksp.openRemoteFileID(targetNetworkId);
		} else {
			fileID = wksp.newRemoteFileID(targetNetworkId);
		}
		newNetwork.setIdentifier(targetNetworkId);
		newNetwork.resetAndSaveOperations();
		newNetwork.writeFile(fileID);

		
		// Puts back the source network's identifier, name and description once the file is
		// written, so the copy loaded in the source workspace keeps its own identity.
		newNetwork.setIdentifier(sourceNetworkId);
		newNetwork.setName(sourceName);				// put name back to old name
		newNetwork.setDescription(sourceDescription);
		
		// The target's index is kept across readFile and put back afterwards.
		int origElementIndex = targetNetwork.getIndex();
		targetNetwork.readFile(fileID);
		targetNetwork.setIndex(origElementIndex);

		wksp.saveManagerAs("rss", targetNetwork, targetNetworkId);
		
	}
	/**
	 * Uses the application's current watershed location and workspace identifier; the two
	 * arguments are not read.
	 */
	public void setWatershedLocation(WatershedLocation wtrShedLoc, Identifier wkspId) {
		_selectWatershedPanel.setSelectedWatershedLocation(ClientApp.app().getWatershedLocation());
		_selectWatershedPanel.setSelectedWorkspace(ClientApp.Workspace().getIdentifier());
	}
	/**
	 * Unloads the source network only while a source workspace is set, then always asks the first
	 * panel to close its workspace and clears _importFromWksp.
	 */
	protected void closeWorkspace() {
		if(_importFromWksp != null) {
			if( _importFromNetwork != null) {
				_importFromWksp.unloadManager("rss", _importFromNetwork.getIdentifier());
				_importFromNetwork = null;
			}
		}
		_selectWatershedPanel.closeSelectedWorkspace();
		_importFromWksp = null;
	}

	public void setNetwork(RssSystem network) {
		_importToNetwork = network;
        // Refreshes the network's time-series proxy list as soon as it is assigned; a null
        // argument is not checked.
        _importToNetwork.updateTSProxyList();
	}
	public void setStreamAlignment(StreamAlignment sa) {
		_streamAlignment = sa;
	}

	public void setConfigurationList(ConditionDataList conditions, Study study){
		_conditionList = conditions;
		
		// The resolve panel offers the conditions from this list for the chosen study;
		// updateConfiguration later applies the one it selects.
		_resolveComputationPointsPanel.setConfigurationList(conditions, study);
	}

    
    /**
     * Builds the HTML summary for the last panel in four parts: the new network and its sources,
     * the stream mapping, the condition with its computation-point assignments, and the unused
     * computation points.
     */
    protected void createSummaryText() {
    	StringBuffer sb = new StringBuffer(1000);
    	sb.append("<html><h1> Summary</h1>");
		sb.append("<p>New Network: ");
		sb.append(_newNetworkPanel.getNewNetworkName());
		sb.append("<p> Import from Watershed: ");
		sb.append(_importFromWksp.getTitleName());
		sb.append("<p> Import from Network: ");
		sb.append(_importFromNetwork.getName());
		sb.append("<p>");
		
    	List streamsAssignedList = _assignStreamsPanel.getElementAssigmentsList();
    	sb.append("<h1> Stream Mapping Summary</h1><b>");
    	sb.append(" Element    Element Type       Old Stream Name               New Steam Name</b><p>");
    	String openBlueFont = "<font=+0 color=blue>";
    	String closeFont = "</font>";
    	for(int i=0; i<streamsAssignedList.size(); i++) {
    		// Each stream row is a Vector of strings: element name, type key, old stream name and
    		// new stream name.
    		Vector rowData = (Vector)streamsAssignedList.get(i);
			String elementName = (String) rowData.get(0);
			String elementType = (String) rowData.get(1);
			String oldStreamName = (String) rowData.get(2);
			String newStreamName = (String) rowData.get(3);
    		
    		elementType = elementTypeString(elementType);
    		
    		sb.append(elementType + openBlueFont + elementName + closeFont + 
    			" on Stream " + openBlueFont + oldStreamName + closeFont + " Mapped to Stream " + openBlueFont + newStreamName + closeFont);
			sb.append( "<br>\n");
    		
    	}
    	//elementsNotAssignedList
    	List notImportedList = _assignStreamsPanel.getElementsNotAssignedList();
    	if(notImportedList.size() > 0) {
	    	sb.append("<p><b>");
	    	sb.append(notImportedList.size());
	    	sb.append(" Streams for these imported elements were not assigned</b><p>");
    		sb.append("<font=+0 color=red>");
    		String openRedFont = "<font=+0 color=red>";
	    	for(int i=0; i<notImportedList.size(); i++) {
	    		// Each unassigned row holds the element name, the type key and the stream it came
	    		// from.
	    		Vector rowData = (Vector)notImportedList.get(i);
				String elementName = (String) rowData.get(0);
				String elementType = (String) rowData.get(1);
				String streamName = (String) rowData.get(2);	    		
	    		elementType = elementTypeString(elementType);
	    		
	    		sb.append(elementType + openRedFont + elementName + closeFont + 
	    			" from Stream " + openRedFont + streamName + closeFont + " Not Mapped");
				sb.append( "<br>\n");
	    		
	    	}
    	}
    	
		sb.append("<h1> Configuration Summary</h1>");
		sb.append("<p><b>");
		sb.append("Assigned Configuration for Network: </b>");
		
    	Condition configuration = _resolveComputationPointsPanel.getSelectedConfiguration();
		if( configuration != null) {
			String configurationName = configuration.getName();
		}
		// Appends the condition object itself; a null condition shows as the text "null".
		sb.append(configuration);
		sb.append("<p>");
    	List assignedList = _resolveComputationPointsPanel.getAssignedList();
    	// A null list shows as "No Computation Points Assignments"; an empty list adds no rows.
    	if(assignedList == null ) {
    	    sb.append(" No Computation Points Assignments .<br>");
    	} else {
    		openBlueFont = "<font=+0 color=blue>";
    		closeFont = "</font>";
	    	for(int i=0; i<assignedList.size(); i++) {
	    		Vector rowData = (Vector)assignedList.get(i);
				String elementName = (String) rowData.get(0);
				String elementType = (String) rowData.get(1);
				String computationPointName = (String) rowData.get(2);
				String summaryText = null;
	    		
				// A junction row reads "Mapped to Computation Point". Other typed rows read
				// "Mapped to". Rows with an empty type are skipped.
				if(elementType.equalsIgnoreCase("junction")) {
					elementType = "Junction ";
					summaryText = elementType + openBlueFont + elementName + closeFont +
	    			" Mapped to Computation Point " + openBlueFont + computationPointName + closeFont;
				} else if( elementType.length() > 0) {
					elementType = elementTypeString(elementType);
					
					summaryText = elementType + openBlueFont + elementName + closeFont +
					" Mapped to " + openBlueFont + computationPointName + closeFont;
				} else {
					continue;
				}
	    		sb.append( summaryText);
				sb.append( "<br>\n");
	    		
	    	}
    	}
    	sb.append("<p><b>");
		sb.append("Elements Not Mapped: ");
	    sb.append("</b><p>");
    	List notAssignedList = _resolveComputationPointsPanel.getNotAssignedList();
    	if(notAssignedList == null ) {
    	    sb.append(" None .<br>");
    	} else {
    		String openRedFont = "<font=+0 color=red>";
	    	for(int i=0; i<notAssignedList.size(); i++) {
	    		Vector rowData = (Vector)notAssignedList.get(i);
				String elementName = (String) rowData.get(0);
				String elementType = (String) rowData.get(1);
	    		// Rows with an empty type key are left out of the list of elements that were not
	    		// mapped.
	    		if(elementType.length() > 0) {
	    	    	elementType = elementTypeString(elementType);
		    		sb.append(elementType + openRedFont + elementName + closeFont + 
		    			" Not Mapped ");
					sb.append( "<br>\n");
	    		}	
	    	}
    	}
    	sb.append("<p><b>");	
		sb.append("Computation Points Not Assigned: ");
		sb.append("</b><p>");
		List unusedCpList = _resolveComputationPointsPanel.getUnusedCpList();
		if(unusedCpList == null ) {
    	    sb.append(" None .<br>");
    	} else {
    		String openRedFont = "<font=+0 color=red>";
	    	for(int i=0; i<unusedCpList.size(); i++) {
	    		Vector rowData = (Vector)unusedCpList.get(i);
				// Each unused row holds the computation point name followed by its configuration
				// name.
				String computationPointName = (String) rowData.get(0);
				String configurationName = (String) rowData.get(1);
				sb.append(computationPointName + openRedFont + configurationName + closeFont + 
				" Not Assigned");
				sb.append( "<br>\n");
	    		
	    	}
    	}
    	
		sb.append("</html>");
    	
    	_summaryPanel.setSummaryText(sb.toString());
    }
    /**
     * Turns a type key into a display label with a trailing space, ignoring case; for example
     * "DivertedOutlet" becomes "Diverted Outlet ". Unknown keys give "", so the summary line
     * starts directly with the element name.
     */
    protected String elementTypeString(String typeIdentifier) {
    	String typeString = "";
		if(typeIdentifier.equalsIgnoreCase("junction")) {
			typeString = "Junction ";
		} else  if(typeIdentifier.equalsIgnoreCase("reservoir")) {
			typeString = "Reservoir ";
		} else  if(typeIdentifier.equalsIgnoreCase("diversion")) {
			typeString = "Diversion ";
		} else  if(typeIdentifier.equalsIgnoreCase("divertedoutlet")) {
			typeString = "Diverted Outlet ";
		} else  if(typeIdentifier.equalsIgnoreCase("reach")) {
			typeString = "Reach ";
		} 
		return typeString;
    }
    public void setVisible(boolean visible) {
    	// When init failed, the dialog is never shown and is marked canceled, so a caller that
    	// checks isCanceled after setVisible skips the import.
    	if(!_initializedOk) {
			_canceled = true;
    		return;
    	}
        super.setVisible(visible);

        // On hide, stores the size and position that buildControls reads back the next time the
        // dialog is built.
        if(!visible) {
            ClientApp.app().putAppProp("ImportDialog.Width", String.valueOf(getWidth()));
            ClientApp.app().putAppProp("ImportDialog.Height", String.valueOf(getHeight()));
            ClientApp.app().putAppProp("ImportDialog.X", String.valueOf(getX()));
			ClientApp.app().putAppProp("ImportDialog.Y", String.valueOf(getY()));
        }
    }
    public boolean isCanceled() {
		return _canceled;

    }
}
