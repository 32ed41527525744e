/*
 * Brings the water-quality geometry's reservoir subdomains and local inflow boundaries into
 * agreement with the network in the RssSystem. Each step walks the subdomains or boundaries of the
 * RssWQGeometry, looks up the matching network element by id or by junction, and rewrites the
 * geometry's data from it. update creates the progress monitor when there is a parent component
 * and starts a GeometryUpdateWorker. The worker calls the four steps in order on a background
 * thread and reads the package-private fields for progress, logging and dialogs. Messages raised
 * during the steps are posted to the event thread with invokeLater because the steps do not run on
 * it.
 */
package hec.rss.wq.client.geometry;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.WQException;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainType;
import hec.wqengineimpl.geometry.WQGeoSubDomain;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

/**
 * Brings a WQ geometry in line with the PriroVan network: reservoir outlets, control devices,
 * storage elevations and local inflow boundary names.
 */
public class GeometryUpdater {

	/**
	 * Read by GeometryUpdateWorker, which saves this geometry after a successful update.
	 */
	WqGeometry geometry;
	private RssSystem system;
	Component parentComponent;
	/**
	 * Null unless update ran with a parent component; the worker then logs progress instead.
	 */
	ProgressMonitor progressMonitor;
	FluentLogger logger = FluentLogger.forEnclosingClass();

	public GeometryUpdater(WqGeometry geometry, RssSystem system, Component parent) {
		this.geometry = geometry;
		this.system = system;
		this.parentComponent = parent;
	}

	protected void updateOutlets(){ 
		RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
		List<SubDomain> sdList = rssWqGeometry.getSubDomainList();
		// Walks every subdomain, not only those in extent as the later steps do; only
		// RESERVOIR_1DV subdomains are handled.
		for(SubDomain sd : sdList) {
			if (sd.getType() != SubDomainType.RESERVOIR_1DV)
				continue;
			int simId = sd.getElementId();
			Element elem = system.getElement(simId);
			if (elem != null && elem instanceof ReservoirElement) {
				// A missing element, or one that is not a reservoir, is only logged, so the loop
				// goes on with the other subdomains.
				rssWqGeometry.setResOutletGeom((ReservoirElement) elem, (WQGeoSubDomain) sd);
			} else {
				logger.atSevere().log("Can't find PriroVan reservoir in network for WQ Subdomain " +
						sd.getName() + ", PriroVan Element Id " + simId );	
			}			
		}
	}

	/**
	 * Uses only subdomains in extent. Devices are cleared before being re-added, so running this
	 * again does not duplicate them. An id with no reservoir element, logged by updateOutlets, is
	 * skipped.
	 */
	protected void updateControlDevices(){ 
		RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
		List<SubDomain> sdList = rssWqGeometry.getSubDomainsInExtent();
		for(SubDomain sd : sdList) { 
			if (sd.getType() != SubDomainType.RESERVOIR_1DV)
				continue;
			int simId = sd.getElementId();
			if (!(system.getElement(simId) instanceof ReservoirElement elem))
				continue;
			((WQGeoSubDomain)sd).clearWqControlDevices();
			rssWqGeometry.addWQControlDevices(elem,(WQGeoSubDomain)sd);
		}
	}

	protected void updateStorageElevations(){ 
		RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
		List<SubDomain> sdList = rssWqGeometry.getSubDomainsInExtent();
		for(SubDomain sd : sdList) {
			if (sd.getType() != SubDomainType.RESERVOIR_1DV)
				continue;
			int simId = sd.getElementId();
			if (!(system.getElement(simId) instanceof ReservoirElement elem))
				continue;
			// The reservoir's maximum elevation serves as the dam height passed to the
			// elevation-area update.
			double damHeight = RssWQGeometry.getReservoirMaxElevation(elem);
			try {
				rssWqGeometry.setResStorageElevAreaData(elem, (WQGeoSubDomain) sd, damHeight);
			} catch (WQException wqException) {
				String msg = wqException.getMessage();
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parentComponent, msg, WqI18n.create("Geo.Editor.UpdateGeometry.Update.Status.Msg").getText(), JOptionPane.INFORMATION_MESSAGE));
			}
		}

	}

	/** Updates local inflow boundary names in the geometry to match the junction's local flow name **/
	protected void updateBoundaryNames(){ 
		RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
		List<SubDomainBoundary> bndList = rssWqGeometry.getBoundariesList();
		boolean didUpdateBoundaries = false;
		StringBuilder updateStringBuilder = new StringBuilder();
		for(SubDomainBoundary b : bndList){ 
			if (b.getBoundaryType() != BoundaryType.LOCAL_INFLOW) continue;
			JunctionElement e = rssWqGeometry.getJunctionElement(system, b);
			// Boundaries whose junction cannot be found keep their names.
			if (e == null) continue;
			String prefix = e.getName() + " - ";
			int prefixLen = prefix.length();
			// strips the "<junction name> - " prefix from the boundary name; a name without it
			// (the junction renamed) matches no inflow name
			String boundaryName = b.getName().startsWith(prefix) ? b.getName().substring(prefixLen) : null;
			List<Object> inflowList = e.getLocalFlowVector();
			// only dealing with a single local flow name
			if (inflowList.size() == 1) {
				Object obj = inflowList.get(0);
				if (obj instanceof String[]) {				
					String[] inflowNames = (String[])obj;
					String inflowName = inflowNames[0];
					// Example: junction "J1", boundary "J1 - Old" and local flow {"New"} give
					// boundaryName "Old", which differs, so the boundary becomes "J1 - New"; a
					// boundary named "Other" lacks the prefix, so boundaryName is null and it is
					// renamed as well.
					if (!inflowName.equals(boundaryName)) {
						didUpdateBoundaries = true;
						String newName = prefix + inflowName;
						b.setName(newName);
						updateStringBuilder.append(WqI18n.create("Geo.Editor.UpdateGeometry.LocalFlow.Msg").format(newName));
					}
				}
			}
		}
		// Renames are collected and reported in one dialog at the end rather than one dialog per
		// boundary.
		if (didUpdateBoundaries) {
			updateStringBuilder.append(WqI18n.create("Geo.Editor.UpdateGeometry.LocalFlow.Final.Msg").getText());
			String updateMsg = updateStringBuilder.toString();
			SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(parentComponent, updateMsg, WqI18n.create("Geo.Editor.UpdateGeometry.Update.Status.Msg").getText(), JOptionPane.INFORMATION_MESSAGE));
		}
	}

	public void update(ManagerProxyListContainer container) {
		if(parentComponent != null) {
			String message = WqI18n.create("Geo.Editor.UpdateGeometry.ProgressMon.Msg").getText();
			String note = WqI18n.create("Geo.Editor.UpdateGeometry.ProgressMon.Note").getText();
			// The 0 to 100 range matches the percentages the worker reports; a decide time of 0
			// lets the monitor pop up on the first progress update instead of after the default
			// delay.
			progressMonitor = new ProgressMonitor(parentComponent,message, note, 0, 100);
			progressMonitor.setMillisToDecideToPopup(0);
			progressMonitor.setProgress(0);	
		}
		GeometryUpdateWorker task = new GeometryUpdateWorker( this, container);
		// execute returns at once; the steps run later on the worker's background thread, and the
		// save runs in done.
		task.execute();
	}

}
