/*
 * Runs a six-step wizard that copies element properties from a network in a chosen workspace into
 * the target network given to setNetwork. As the user moves forward, changingPanels passes data
 * on: the chosen elements go to the assign and resolve panels, and openWorkspace and openNetwork
 * load the source workspace and network that the later panels read. The source network stays
 * loaded while the wizard is open and is unloaded by closeWorkspace on cancel or finish. On
 * finish, importElements applies each RuleResolution, holds back reservoirs with their dams and
 * diverted outlets to import each reservoir as one group at the end, and shows the results as
 * HTML. The dialog's size and position are saved to application properties when it is hidden and
 * restored when its controls are built.
 */
package hec.rss.client;

import hec.client.SummaryWizardPanel;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gui.ResultsDialog;
import hec.gui.WizardDialog;
import hec.gui.WizardPanel;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.rss.model.DiversionElement;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ElementAssignmentContainer;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirImport;
import hec.rss.model.RssSystem;
import hec.rss.model.RuleConnectivityRef;
import hec.rss.model.RuleResolution;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import rma.util.RMAIO;

public class ImportNetworkDialog extends WizardDialog
{
	/**
	 * Panels for the six steps, in order: choose target elements, watershed, source network,
	 * assignment, rule resolution and summary.
	 */
	protected SelectElementsWizardPanel _selectElementsPanel;
	protected SelectWatershedWizardPanel _selectWatershedPanel;
	protected SelectManagerWizardPanel _selectNetworkPanel;
	protected AssignNetworkElementsPanel _assignElementsPanel;
	protected ResolveNetworkPanel _resolveNetworkPanel;
	protected SummaryWizardPanel _summaryPanel;
	/**
	 * Elements chosen in step one; the same array is handed to the assign and resolve panels.
	 */
	protected NamedType[] _selectedElements;
	/**
	 * Workspace opened in step two; null until the user first leaves that step and again after
	 * closeWorkspace.
	 */
	protected ClientWorkspace _importFromWksp;
	/**
	 * Source network loaded from _importFromWksp by openNetwork; it is unloaded when the workspace
	 * or chosen network changes and in closeWorkspace.
	 */
	protected RssSystem _importFromNetwork;
	/**
	 * Target network set by setNetwork; the summary and import steps read it.
	 */
	protected RssSystem _importToNetwork;
	/**
	 * Names gathered from each imported reservoir's upstreamNames, each held once, and listed in
	 * the results as state variables to check.
	 */
	protected List<String> _svList = new ArrayList<String>();
	/**
	 * Same as _svList but from downstreamNames, listed as global variables to check.
	 */
	protected List<String> _gvList = new ArrayList<String>();


	public ImportNetworkDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
	}

	/**
	 * Adds the six panels, which are linked to one another by the back and next names, packs, then
	 * restores the size and position saved by setVisible(false).
	 */
	@Override
	protected void buildControls() 
	{
		super.buildControls();
		buildSelectElementsPanel();
		buildSelectWatershedPanel();
		buildSelectNetworkPanel();
		buildAssignElementsPanel();
		buildResolveElementsPanel();
		buildSummaryPanel();
		pack();

		String widthStr = ClientApp.app().getAppProp("ImportDialog.Width");
		String heightStr = ClientApp.app().getAppProp("ImportDialog.Height");
		String xStr = ClientApp.app().getAppProp("ImportDialog.X");
		String yStr = ClientApp.app().getAppProp("ImportDialog.Y");
		// The saved size is applied only when both the width and the height are stored.
		if (widthStr != null && heightStr != null)
			setSize(RMAIO.parseInt(widthStr, getWidth()), RMAIO.parseInt(heightStr, getHeight()));
		// The dialog is centred on its parent first, so a stored X and Y override the centring
		// only when both are present.
		setLocationRelativeTo(getParent());
		if (xStr != null && yStr != null)
			setLocation(RMAIO.parseInt(xStr, getX()), RMAIO.parseInt(yStr, getY()));

		// Calls the superclass directly, so the step-numbered form built by the override below is
		// not used for this first title.
		super.setTitle("Import Element Properties");
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Dialog#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title)
	{
		// Ignores the title passed in and puts the current step in place of the X; only the first
		// digit is used, which is enough for steps 1 to 6. For example, step 3 gives "Import
		// Element Properties Wizard - Step 3 of 6".
		super.setTitle("Import Element Properties Wizard - Step X of 6".replace('X', 
			String.valueOf(getCurrentStep()).charAt(0)));
	}

	protected void buildSelectElementsPanel()
	{
		_selectElementsPanel = new SelectElementsWizardPanel();
		// The names given to setNextPanelName and setBackPanelName must match the names that
		// changingPanels tests; otherwise that step's loading work does not run.
		_selectElementsPanel.setNextPanelName("SelectWatershed");
		addWizardPanel(_selectElementsPanel);
	}

	protected void buildSelectWatershedPanel()
	{
		_selectWatershedPanel = new SelectWatershedWizardPanel();
		_selectWatershedPanel.setBackPanelName("SelectElements");
		_selectWatershedPanel.setNextPanelName("SelectManager");
		// The watershed panel lists watersheds from the application's server.
		_selectWatershedPanel.setAppServer(ClientApp.app().getAppServer());
		addWizardPanel(_selectWatershedPanel);
	}

	protected void buildSelectNetworkPanel()
	{
		// The "rss" key here matches the key used with openManager and unloadManager.
		_selectNetworkPanel = new SelectManagerWizardPanel(
			RssSystem.class.getName(), "rss", "Networks");
		_selectNetworkPanel.setPanelTitle("Select the Network to Import Elements from");
		_selectNetworkPanel.setBackPanelName("SelectWatershed");
		_selectNetworkPanel.setNextPanelName("AssignElements");
		addWizardPanel(_selectNetworkPanel);
	}

	protected void buildAssignElementsPanel()
	{
		_assignElementsPanel = new AssignNetworkElementsPanel();
		_assignElementsPanel.setBackPanelName("SelectManager");
		_assignElementsPanel.setNextPanelName("ResolveElements");
		addWizardPanel(_assignElementsPanel);
	}

	protected void buildResolveElementsPanel()
	{
		_resolveNetworkPanel = new ResolveNetworkPanel();
		_resolveNetworkPanel.setBackPanelName("AssignElements");
		_resolveNetworkPanel.setNextPanelName("Summary");
		addWizardPanel(_resolveNetworkPanel);
	}

	protected void buildSummaryPanel()
	{
		// The summary panel has no next panel, so finishing from it calls dialogFinished.
		_summaryPanel = new SummaryWizardPanel();
		_summaryPanel.setPanelTitle("Import Summary");
		_summaryPanel.setBackPanelName("ResolveElements");
		addWizardPanel(_summaryPanel);
	}

	protected int getCurrentStep()
	{
		// Finds the step by comparing panel identity; any panel that is not one of the first five,
		// the summary included, counts as step 6.
		WizardPanel panel = getCurrentPanel();
		if (panel == _selectElementsPanel)
			return 1;
		if (panel == _selectWatershedPanel)
			return 2;
		if (panel == _selectNetworkPanel)
			return 3;
		if (panel == _assignElementsPanel)
			return 4;
		if (panel == _resolveNetworkPanel)
			return 5;
		return 6;
	}

	/**
	 * panelName is the panel about to be shown. Each branch checks both the current panel and that
	 * name, so only forward moves do work; going back leaves all state as it is.
	 */
	protected void changingPanels(String panelName)
	{
		WizardPanel panel = getCurrentPanel();
		try
		{
			// The wait cursor is reset in the finally block even if opening a workspace or network
			// throws.
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if ((panel == _selectElementsPanel) && "SelectWatershed".equals(panelName))
			{
				// get the selected elements from the current panel
				_selectedElements = _selectElementsPanel.getSelectedElements();	
				_assignElementsPanel.setSelectedElements(_selectedElements);
				_resolveNetworkPanel.setSelectedElements(_selectedElements);
				// set up the watershed panel
				_selectWatershedPanel.setSelectedWatershedLocation(ClientApp.app().getWatershedLocation());
				_selectWatershedPanel.setSelectedWorkspace(ClientApp.Workspace().getIdentifier());
			}
			else if ((panel == _selectWatershedPanel) && "SelectManager".equals(panelName))
			{
				openWorkspace();
			}
			else if ((panel == _selectNetworkPanel) && "AssignElements".equals(panelName))
			{
				openNetwork();
			}
			else if ((panel == _assignElementsPanel) && "ResolveElements".equals(panelName))
			{
				// The assignment panel's list of source-to-target pairs and the target network are
				// passed to the resolve panel, which builds the rule resolutions used by the
				// summary and the import.
				List importList = _assignElementsPanel.getImportList();
				_resolveNetworkPanel.setImportFromElements(importList);
				_resolveNetworkPanel.setImportToNetwork(_importToNetwork);
			}
			else if ((panel == _resolveNetworkPanel) && "Summary".equals(panelName))
			{
				// set the summary data in the summary panel
				createSummaryText();
			}
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}


	/**
	 * Compares the workspace by reference; if the panel returns the same object, the loaded source
	 * network is kept. Otherwise the panels that depend on the workspace are pointed at the new
	 * one.
	 */
	protected void openWorkspace()
	{
		ClientWorkspace wksp = _importFromWksp;
		_importFromWksp = _selectWatershedPanel.openSelectedWorkspace();
		if (wksp != _importFromWksp)
		{
			// A network loaded from the old workspace is unloaded there and no longer used.
			if ((wksp != null) && (_importFromNetwork != null))
				wksp.unloadManager("rss", _importFromNetwork.getIdentifier());
			// Cleared even when there was no earlier workspace, so the next openNetwork call takes
			// its open-fresh branch.
			_importFromNetwork = null;
			_selectNetworkPanel.setWorkspace(_importFromWksp);
			_assignElementsPanel.setWorkspace(_importFromWksp);
			_resolveNetworkPanel.setWorkspace(_importFromWksp);
		}
	}

	protected void openNetwork()
	{
		// With nothing selected, the loaded network and the panels stay unchanged.
		Identifier id = _selectNetworkPanel.getSelectedIdentifier();
		if (id == null)
			return;
		if (_importFromNetwork != null)
		{
			// The same identifier reuses the loaded manager; a different one is unloaded before
			// the new one is opened, so only one source network stays loaded.
			if (!id.equals(_importFromNetwork.getIdentifier()))
			{
				_importFromWksp.unloadManager("rss", _importFromNetwork.getIdentifier());
				_importFromNetwork = (RssSystem)_importFromWksp.openManager("rss", id);
			}
		}
		else
		{
			_importFromNetwork = (RssSystem)_importFromWksp.openManager("rss", id);
		}
		// Both panels are updated even when the network was reused.
		_assignElementsPanel.setImportFromNetwork(_importFromNetwork);
		_resolveNetworkPanel.setImportFromNetwork(_importFromNetwork);
	}

	/**
	 * Releases the source network and workspace when the user cancels.
	 */
	protected void dialogCanceled()
	{
		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			closeWorkspace();
		}
		finally
		{
			this.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Asks the user to confirm. Yes imports, cleans up and hides the dialog; hiding also saves its
	 * size and position. No, or closing the prompt, leaves the wizard open at the summary.
	 */
	protected void dialogFinished()
	{
		// let the user know what is going to happen to the currently
		// selected Elements.
		int result = JOptionPane.showConfirmDialog(this, 
			"Proceeding with the Import operation will\n" +
			"replace ALL information in the selected Elements.\n"+ 
			"Continue?", "Continue with Import", JOptionPane.YES_NO_OPTION);
		switch(result)
		{
			case JOptionPane.YES_OPTION:
				// The cursor in use before the import is restored afterwards, not the default
				// cursor.
				Cursor oldCursor = this.getCursor();
				try
				{
					this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					importElements();
					// Cleanup
					closeWorkspace();
					setVisible(false);
				}
				finally
				{
					this.setCursor(oldCursor);
				}
				break;
			case JOptionPane.NO_OPTION:
				break;
		}
	}

	/**
	 * Adds one HTML line naming the target element (first) and the source element (second) it was
	 * imported from.
	 */
	protected void importSuccessMsg(StringBuffer messageLog, RuleResolution resolution)
	{
		messageLog.append(resolution.first.getElementType());
		messageLog.append(" <b>");
		messageLog.append(resolution.first.getName());
		messageLog.append("</b> imported successfully from <b>");
		messageLog.append(resolution.second.getName());
		messageLog.append("</b><br>");		
	}

	/**
	 * Same form as importSuccessMsg, in red, for a failed import.
	 */
	protected void importFailedMsg(StringBuffer messageLog, RuleResolution resolution)
	{
		messageLog.append("<font=+0 color=red>");
		messageLog.append(resolution.first.getElementType());
		messageLog.append(" <b>");
		messageLog.append(resolution.first.getName());
		messageLog.append("</b> failed to import from <b>");
		messageLog.append(resolution.second.getName());
		messageLog.append("</b></font><br>");		
	}

	/**
	 * Two passes. The first imports junctions, reaches and diversions directly and groups the
	 * resolutions for reservoirs, dams and diverted outlets by reservoir. The second imports each
	 * reservoir once with its group. For example, with [junction J passes, dam D1 of R, reservoir
	 * R, reach X fails], the first pass gives numOK 1 and numFailed 1 and groups D1 and R under R;
	 * the second imports R once, reports it using D1's resolution and, if it succeeds, brings
	 * numOK to 2.
	 */
	protected void importElements()
	{
		StringBuffer messageLog = new StringBuffer(1024);
		List ruleResolutionList = _resolveNetworkPanel.getRuleResolutionList();
		boolean result;
		RuleResolution ruleResolution = null;
		Element element = null;
		// With no resolution list, the method returns before cleanVectors runs and before any
		// results dialog is shown.
		if (ruleResolutionList == null)
		{
			System.out.println("importElements: no Elements to import");
			return;
		}
		// first import any non-reservoir elements
		HashMap reservoirsHash = new HashMap();
		Iterator iter = null;
		int numOK = 0;
		int numFailed = 0;
		for (int i = 0; i < ruleResolutionList.size(); i++)
		{
			result = false;
			try
			{
				ruleResolution = (RuleResolution)ruleResolutionList.get(i);
				element = ruleResolution.first;
				// A target with no source element is logged in red but counted as neither success
				// nor failure.
				if (ruleResolution.second == null)
				{
					System.out.println("importElements: no Element to import From for " + 
								element.getElementType() + " " + element);
					messageLog.append("<font=+0 color=red> No Element to import from for ");
					messageLog.append(element.getElementType());
					messageLog.append(" <b>");
					messageLog.append(element.getName());
					messageLog.append("<b></font><br>");
					continue;
				}
				if (element instanceof JunctionElement)
					result = importJunction(ruleResolution);
				else if (element instanceof ReachElement)
					result = importReach(ruleResolution);
				else if (element instanceof ReservoirElement)
				{
					// reservoirs are imported separately at the end
					ReservoirElement reservoir = (ReservoirElement)element;
					ReservoirImport ri = (ReservoirImport)reservoirsHash.get(reservoir);
					if (ri == null)
					{
						ri = new ReservoirImport(reservoir);
						reservoirsHash.put(reservoir, ri);
					}
					ri.ruleResolutions.add(ruleResolution);
					// don't increment numOK or numFailed until all the
					// ruleResolutions are processed
					continue;
				}
				else if (element instanceof DiversionElement)
					result = importDiversion(ruleResolution);
				else if ((element instanceof ReservoirDamElement) ||
						 (element instanceof DivertedOutletElement))
				{
					// Reservoir Dams and Diverted Outlets are imported as part of
					// their parent Reservoir
					ReservoirElement reservoir = (ReservoirElement)element.getParent();
					ReservoirImport ri = (ReservoirImport)reservoirsHash.get(reservoir);
					if (ri == null)
					{
						ri = new ReservoirImport(reservoir);
						reservoirsHash.put(reservoir, ri);
					}
					ri.ruleResolutions.add(ruleResolution);
					// don't increment numOK or numFailed until all the
					// ruleResolutions are processed
					continue;
				}
				else
				{
					// An unknown element type is logged and counted as neither success nor
					// failure.
					System.out.println("importElement: unhandled element type " +
										ruleResolution.second.getClass());
					messageLog.append("<font=+0 color=red>Unknown Element type ");
					messageLog.append(element.getElementType());
					messageLog.append(" found during import process</font><br>");
					continue;
				}
			}
			catch(Exception e)
			{
				// Any exception from an import counts that element as failed.
				result = false;
				System.out.println("importElement: Exception importing element " + 
									element.getElementType() + " " + element);
				e.printStackTrace(System.out);
			}
			if (result)
			{
				importSuccessMsg(messageLog, ruleResolution);
				numOK++;
			}
			else
			{
				importFailedMsg(messageLog, ruleResolution);
				numFailed++;
			}
		}
		// now that other elements are imported, import Reservoirs
		for (iter = reservoirsHash.values().iterator(); iter.hasNext();)
		{
			ReservoirImport ri = (ReservoirImport)iter.next();
			result = importReservoir(ri, messageLog);
			for(int s = 0; s < ri.upstreamNames.size(); s++){
			    // Each name is added only once, so a variable shared by several reservoirs is
			    // listed once.
			    if(_svList.contains(ri.upstreamNames.get(s)) ){
				continue;
			    } else {
				_svList.add(ri.upstreamNames.get(s).toString());
			    }			    
			    			    
			}
			for(int u = 0; u < ri.downstreamNames.size(); u++){
			    if(_gvList.contains(ri.downstreamNames.get(u)) ){
				continue;
			    } else {
				_gvList.add(ri.downstreamNames.get(u).toString());
			    }
			}	    
			// The group's first resolution is whichever was added first, which may belong to a dam
			// or diverted outlet rather than to the reservoir.
			ruleResolution = ri.ruleResolutions.get(0);
			if (result)
			{
				importSuccessMsg(messageLog, ruleResolution);
				numOK++;
			}
			else
			{
				importFailedMsg(messageLog, ruleResolution);
				numFailed++;
			}
		}
		if (numFailed > 0)
			messageLog.insert(0, "Failed to Import " + numFailed + " Elements<br>");
		messageLog.insert(0, "Imported " + numOK + " Elements<br>");
		messageLog.insert(0, "<html><h1>Import Results</h1>");
		System.out.println( "importElements: imported " + numOK + " Elements");
		//Information on what State Variables and Global Variables 
		//need to be resolved after Import
		// State Var first.
		if (_svList.size()!= 0){
		messageLog.append("<html><br><b>Caution: You may need to resolve the following imported State Variables:</b><br>");
		    for(int j = 0; j< _svList.size(); j++){
			messageLog.append("<html>"+ _svList.get(j).toString()+"<br>");
		    }
		}
		if (_gvList.size()!= 0){
		    messageLog.append("<html><br><b>Caution: You may need to resolve the following imported Global Variables:</b><br>");
		    for(int j = 0; j< _gvList.size(); j++){
			messageLog.append("<html>"+ _gvList.get(j).toString()+"<br>");
		    }
		}
		
		// Runs once on the target network after every element has been imported and before the
		// results are shown.
		_importToNetwork.cleanVectors();
		// Display results
		new ResultsDialog(this, messageLog.toString());
	}

	/**
	 * Each of these helpers casts the target to the type already tested in importElements and
	 * delegates to its importFrom, returning that result.
	 */
	protected boolean importJunction(RuleResolution ruleResolution)
	{
		System.out.println("importJunction: processing " + ruleResolution.first);
		JunctionElement element = (JunctionElement) ruleResolution.first;
		return element.importFrom(ruleResolution);
	}

	protected boolean importReach(RuleResolution ruleResolution)
	{
		System.out.println("importReach: processing " + ruleResolution.first);
		ReachElement element = (ReachElement) ruleResolution.first;
		return element.importFrom(ruleResolution);
	}

	protected boolean importDiversion(RuleResolution ruleResolution)
	{
		System.out.println("importDiversion: processing " + ruleResolution.first);
		DiversionElement element = (DiversionElement) ruleResolution.first;
		return element.importFrom(ruleResolution);
	}

	/**
	 * Unlike the other helpers, the reservoir gets the whole group and the message log, so it can
	 * add its own lines to the results.
	 */
	protected boolean importReservoir(ReservoirImport ri, StringBuffer messageLog)
	{
		System.out.println("importReservoir: processing " + ri.element);
		ReservoirElement element = ri.element;
		return element.importFrom(ri, messageLog);
	}

	/**
	 * Called on both cancel and finish. The network is unloaded only when both the workspace and
	 * the network are present, but the selected workspace is always closed through the panel and
	 * the field is cleared.
	 */
	protected void closeWorkspace()
	{
		// unload the ImportFrom manager if it exists
		if ((_importFromWksp == null) || (_importFromNetwork == null))
			;
		else
		{
			_importFromWksp.unloadManager("rss", _importFromNetwork.getIdentifier());
			_importFromNetwork = null;
		}
		_selectWatershedPanel.closeSelectedWorkspace();
		_importFromWksp = null;
	}

	/**
	 * Preselects the target elements in step one.
	 */
	public void setSelectedElements(NamedType[] selectedElementUniqueIds)
	{
		_selectedElements = selectedElementUniqueIds;
		_selectElementsPanel.setSelectedElements(_selectedElements);
	}

	/**
	 * The network is dereferenced at once, so it must not be null; its time-series proxy list is
	 * refreshed before the panels receive it.
	 */
	public void setNetwork(RssSystem network)
	{
		_importToNetwork = network;
		_importToNetwork.updateTSProxyList();
		_assignElementsPanel.setImportInToNetwork(_importToNetwork);
		_selectElementsPanel.setImportIntoNetwork(_importToNetwork);
	}

	/**
	 * Builds the HTML for the summary step: the network and watershed names, the elements to be
	 * imported and those left out, then how rule connectivity was resolved. It reads the source
	 * workspace and network that were set in steps two and three.
	 */
	protected void createSummaryText()
	{
		StringBuffer summaryText = new StringBuffer(1000);
		summaryText.append("<html><h1> Summary</h1>");
		summaryText.append("<p>Current Network: ");
		summaryText.append(_importToNetwork.getName());
		summaryText.append("<p> Import from Watershed: ");
		summaryText.append(_importFromWksp.getTitleName());
		summaryText.append("<p> Import from Network: ");
		summaryText.append(_importFromNetwork.getName());
		summaryText.append("<p>");

		List importList = _assignElementsPanel.getImportList();
		summaryText.append("<h1> Element Summary</h1><b>");
		summaryText.append(_assignElementsPanel.getElementCount());
		summaryText.append(" elements selected, ");
		summaryText.append(importList.size());
		summaryText.append(" elements being imported.</b><p>");
		for(int i = 0; i < importList.size(); i++)
		{
			ElementAssignmentContainer container = 
				(ElementAssignmentContainer) importList.get(i);
			Element element;
			// Both sides of the condition assign container.first to element; a dam or diverted
			// outlet is prefixed with its parent's name, as in "R's".
			if (
				((element = container.first) instanceof ReservoirDamElement) ||
				(element = container.first) instanceof DivertedOutletElement)
			{
				summaryText.append(element.getParent().getName());
				summaryText.append("'s ");
			}
			summaryText.append(element.getElementType());
			summaryText.append(" <font=+0 color=blue>");

			summaryText.append(container.first.getName());
			summaryText.append("</font> imported from <font=+0 color=blue>");
			summaryText.append(container.second.getName());
			summaryText.append("</font><br>\n");
		}
		List notImportedList = _assignElementsPanel.getNotImportedList();
		if (notImportedList.size() > 0)
		{
			summaryText.append("<p><b>");
			summaryText.append(notImportedList.size());
			summaryText.append(" elements not being imported</b><p>");
			summaryText.append("<font=+0 color=red>");
			for(int i = 0; i < notImportedList.size(); i++)
			{
				ElementAssignmentContainer container = 
					(ElementAssignmentContainer) notImportedList.get(i);
				Element element;
				if (((element = container.first) instanceof ReservoirDamElement) ||
					(element = container.first) instanceof DivertedOutletElement)
				{
					summaryText.append(element.getParent().getName());
					summaryText.append("'s ");
				}
				summaryText.append(element.getElementType());
				summaryText.append(" ");
				summaryText.append(container.first.getName());
				summaryText.append("<br>\n");
			}
			summaryText.append("</font><br>");
		}
		summaryText.append("<h1> Rule Connectivity Summary</h1>");
		List ruleResolutionList = _resolveNetworkPanel.getRuleResolutionList();
		boolean noRulesNeedResolution;
		// A null list means the resolve panel produced no resolutions.
		if (ruleResolutionList == null)
		{
			summaryText.append(" No Rules need their connectivity resolved.<br>");
		}
		else
		{
			// numRules counts resolutions whose connectivity type is not STATE_VARIABLE. numSuccess
			// counts those that have data or are STATE_VARIABLE. For example, three resolutions with
			// connectivity (one STATE_VARIABLE without data, one with data, one without) give
			// numRules 2, numSuccess 2 and numUnresolved 1.
			int numRules = 0;
			int numSuccess = 0;
			int numUnresolved = 0;
			noRulesNeedResolution = true;
			for(int i = 0; i < ruleResolutionList.size(); i++)
			{
				RuleResolution ruleResolution =(RuleResolution)ruleResolutionList.get(i);
				// a state variable connectivity needs no resolution
				if ((ruleResolution.connectivityRef != null) &&
					(ruleResolution.connectivityRef.getConnectivityType() != RuleConnectivityRef.STATE_VARIABLE))
				{
					noRulesNeedResolution = false;
					numRules++;
				}
			}
			if (noRulesNeedResolution)
				summaryText.append(" No Rules need their connectivity resolved.<br>");
			else
			{
				for(int i = 0; i < ruleResolutionList.size(); i++)
				{
					RuleResolution ruleResolution =(RuleResolution)ruleResolutionList.get(i);
					if (ruleResolution.connectivityRef != null)
					{
						if ((ruleResolution.data == null) &&
					    	(ruleResolution.connectivityRef.getConnectivityType() != RuleConnectivityRef.STATE_VARIABLE))
							numUnresolved++;
						else
							numSuccess++;
					}
				}
				summaryText.append("<b>");
				summaryText.append(numRules);
				summaryText.append(" Rules needed to have their connectivity resolved,<br> ");
				summaryText.append(numSuccess);
				summaryText.append(" Rules with resolved connectivity being imported.</b><p>");
				// Lists only the resolutions that have data, whatever their connectivity type,
				// showing the connected object and the value it resolved to.
				for(int i = 0; i < ruleResolutionList.size(); i++)
				{
					RuleResolution ruleResolution =(RuleResolution)ruleResolutionList.get(i);
					if (ruleResolution.connectivityRef != null)
					{
						Element element = ruleResolution.first;
						boolean isOK = ruleResolution.data != null;
						if (isOK)
						{
							summaryText.append("<font=+0 color=blue>");
							summaryText.append(element.getName());
							summaryText.append("'s ");
							summaryText.append("</font> Rule ");
							summaryText.append("<font=+1 color=blue>");
							summaryText.append(ruleResolution.connectivityRef.getConnectedObject().toString());
							if (isOK)
							{
								summaryText.append("</font>");
								summaryText.append(" connectivity resolved to ");
								summaryText.append("<font=+1 color=blue>");
							}
							if (ruleResolution.data != null)
							{
								summaryText.append(ruleResolution.data.toString());
								summaryText.append("</font>");
							}
							summaryText.append("<br>\n");
						}
					}
				}
				// Lists, in red, each rule whose connectivity has no data.
				if (numUnresolved > 0)
				{
					summaryText.append("<p><b>");
					summaryText.append(numUnresolved);
					summaryText.append(" Rules have unresolved connectivity and will not be imported.");
					summaryText.append("</b><p> ");
					for(int i = 0; i < ruleResolutionList.size(); i++)
					{
						RuleResolution ruleResolution =(RuleResolution)ruleResolutionList.get(i);
						if (ruleResolution.connectivityRef != null)
						{
							Element element = ruleResolution.first;
							boolean isOK = ruleResolution.data != null;
							if (!isOK)
							{
								summaryText.append("<font=+0 color=red>");
								summaryText.append(element.getName());
								summaryText.append("'s");
								summaryText.append(" Rule ");
								summaryText.append(ruleResolution.connectivityRef.getConnectedObject().toString());
								summaryText.append(" connectivity is not resolved.");
								summaryText.append("</font>");
								summaryText.append("<br>\n");
							}
						}
					}
				}
				if (numUnresolved > 0)
					summaryText.append("<p><b>Rules needing their connectivity resolved will not be imported</b><br>");
			}
		}
		summaryText.append("</html>");
		_summaryPanel.setSummaryText(summaryText.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.Dialog#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// When hidden, the size and position are stored under the same keys that buildControls
		// reads.
		super.setVisible(visible);
		if (!visible)
		{
			ClientApp.app().putAppProp("ImportDialog.Width", String.valueOf(getWidth()));
			ClientApp.app().putAppProp("ImportDialog.Height", String.valueOf(getHeight()));
			ClientApp.app().putAppProp("ImportDialog.X", String.valueOf(getX()));
			ClientApp.app().putAppProp("ImportDialog.Y", String.valueOf(getY()));
		}
	}

}
