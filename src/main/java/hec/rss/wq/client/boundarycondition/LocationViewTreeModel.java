/*
 * Builds, once in the constructor, a three-level tree over a boundary condition set and serves it
 * to Swing through a parent-to-children map. The root holds one node per junction, sorted. A
 * junction built from a network inflow boundary lists that boundary's constituent conditions, and
 * every junction lists one node per local inflow, each with its own constituent conditions. Every
 * TreeModel query is a lookup in childrenMap, so nodes with no entry count as leaves. Nothing
 * changes the map after construction, and no listener events are fired.
 */
package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituentSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import rma.util.RMASort;

/**
 * Tree model of a boundary condition set: the junctions sit under the root,
 * with their local inflow boundaries and constituent boundary conditions
 * below them.
 */
public class LocationViewTreeModel implements TreeModel
{
	/**
	 * Root node; keyed in childrenMap to the sorted list of junction nodes.
	 */
	private BoundaryConditionDataSource rootDataSource;

	private BoundaryConditionSetManager setManager;

	/** Registered tree model listeners */
	protected EventListenerList listenerList =
		new EventListenerList();

	/**
	 * Parent to ordered children; list positions are the indexes getChild and getIndexOfChild work
	 * with.
	 */
	private Map<DataSource, List<? extends DataSource>> childrenMap;

	public LocationViewTreeModel(BoundaryConditionSetManager manager,
		Map<JunctionElement, List<SubDomainBoundary>> junctionMap)
	{
		// If either argument is null, the model is left with no root and no children map.
		if (manager == null || junctionMap == null)
		{
			return;
		}
		this.setManager = manager;

		rootDataSource
			= new BoundaryConditionDataSource(manager, junctionMap);
		childrenMap = new HashMap<>();
		List<DataSource> rootChildren = new ArrayList<>();
		for (Map.Entry<JunctionElement, List<SubDomainBoundary>> entry
			: junctionMap.entrySet())
		{
			//if there is a limiting boundary from within, use that
			SubDomainBoundary topLevelInflowBoundary
				= BoundaryConditionUtilities
					.findNetworkInflowBoundary(entry.getValue());

			// A network inflow boundary, when found, builds the junction from that boundary;
			// otherwise only the junction element's name is used. Only the boundary-based form
			// gets constituent children.
			JunctionDataSource junction;
			if (topLevelInflowBoundary == null)
			{
				junction = new JunctionDataSource(entry.getKey()._name, manager);
			}
			else
			{
				junction = new JunctionDataSource(topLevelInflowBoundary, manager);
			}
			rootChildren.add(junction);

			List<DataSource> juncDataSources = new ArrayList<>();

			List<SubDomainBoundary> inFlows
				= BoundaryConditionUtilities.filterLocalInflows(
					entry.getValue());

			if (junction.isFromBoundary())
			{
				SubDomainBoundary boundary = junction.getBoundary();
				Collection<BoundaryCondition> boundaryConditions
					= setManager.getSet().getBoundaryConditions(boundary);
				for (BoundaryCondition bc : boundaryConditions)
				{
					juncDataSources.add(toConstituentDataSource(bc));
				}

			}
			// The list is stored before the inflow nodes are appended, and those later additions
			// still show under the junction because the same list object is kept.
			childrenMap.put(junction, juncDataSources);

			// Each local inflow becomes a child node keyed to its own list of constituent
			// conditions.
			for (SubDomainBoundary inFlow : inFlows)
			{
				JunctionDataSource local = new JunctionDataSource(inFlow, manager);
				juncDataSources.add(local);

				Collection<BoundaryCondition> bcs
					= setManager.getSet().getBoundaryConditions(inFlow);
				List<DataSource> inFlowDataSources = new ArrayList<>();

				for (BoundaryCondition bc : bcs)
				{
					inFlowDataSources.add(toConstituentDataSource(bc));
				}
				childrenMap.put(local, inFlowDataSources);
			}
		}
		// Only the root level is sorted; child lists keep the order in which they were built.
		RMASort.quickSort(rootChildren);
		childrenMap.put(rootDataSource, rootChildren);
	}

	public Map<DataSource, List<? extends DataSource>> getChildrenMap()
	{
		return childrenMap;
	}

	/**
	 * Flattens the junction nodes, putting each root child before its inflow nodes and skipping
	 * constituent nodes. For example, junction J with inflows I1 and I2 gives J, I1, I2.
	 */
	public List<JunctionDataSource> getJunctionDataSources()
	{
		List<JunctionDataSource> juncDataSources = new ArrayList<>();
		List<? extends DataSource> rootChildren = childrenMap.get(rootDataSource);
		for (DataSource ds : rootChildren)
		{
			juncDataSources.add((JunctionDataSource) ds);
			List<? extends DataSource> get = childrenMap.get(ds);
			for (DataSource childDs : get)
			if (childDs instanceof JunctionDataSource)
			{
				juncDataSources.add((JunctionDataSource) childDs);
			}
		}
		return juncDataSources;
	}

	/**
	 * Resolves the condition's constituent id against the manager's constituent set, which must be
	 * a WQConstituentSet or the cast throws.
	 */
	private JunctionConstituentDataSource toConstituentDataSource(
		BoundaryCondition bc)
	{

		Constituent convertedConstituent
			= ((WQConstituentSet) getSetManager().getConstituentSet().getSet())
				.getConstituent(bc.getConstituentId());
		return new JunctionConstituentDataSource(bc, convertedConstituent);
	}

	@Override
	public Object getRoot()
	{
		return rootDataSource;
	}

	@Override
	public Object getChild(Object uObject, int i)
	{

		// An unknown parent yields null; an index outside the list of a known parent still throws
		// from List.get.
		if (childrenMap.containsKey(uObject))
		{
			return childrenMap.get(uObject).get(i);
		}
		return null;
	}

	@Override
	public int getChildCount(Object object)
	{
		if (childrenMap.containsKey(object))
		{
			return childrenMap.get(object).size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public boolean isLeaf(Object object)
	{
		// Constituent nodes, and junction nodes with an empty child list, report as leaves.
		if (childrenMap.containsKey(object))
		{
			return childrenMap.get(object).isEmpty();
		}
		else
		{
			return true;
		}
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{

	}

	@Override
	public int getIndexOfChild(Object uObject, Object uObject1)
	{
		if (childrenMap.containsKey(uObject))
		{
			// List.indexOf matches through the nodes' equals method; -1 is returned both for an
			// unknown parent and for a child not in the list.
			return childrenMap.get(uObject).indexOf(uObject1);
		}
		else
		{
			return -1;
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listenerList.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * @return the setManager
	 */
	final BoundaryConditionSetManager getSetManager()
	{
		return setManager;
	}

}
