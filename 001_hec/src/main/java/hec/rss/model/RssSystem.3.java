package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.TSDataSet;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfRecord;
import hec.io.dbf.DbfRecordSet;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.map.WorldLine;
import hec.map.WorldRegion;
import hec.model.CommonDataList;
import hec.model.ComputeCanceledCallback;
import hec.model.DataStruct;
import hec.model.StreamElement;
import hec.model.TSManager;
import hec.rss.wq.model.WQRun;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.ComputationPointDataList;
import hec.watershed.model.Condition;
import hec.watershed.model.Diversion;
import hec.watershed.model.Reservoir;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import rma.util.IntVector;

public class RssSystem extends Manager implements MapObjectInterface , ComputeCanceledCallback , TSManager , RssReturnStatusConstants
{
	private static List sharedList;

	Vector _elementVector = new Vector<>();
        
	/** remove - no longer use input timeseries*/
	@Deprecated
    Vector _inputTSDataNameVector = new Vector<>();

	private transient RssRun run = null;
	private transient RssAlt alternative = null;
	private transient Operations operations = null;
	private transient TSDataSet tsDataSet = null;
	private transient GVDataSet gvDataSet;
	private transient hec.watershed.model.Condition condition;
	/**
	 * elementOrder holds indices into cachedVector and is used by getDownstreamElements to order
	 * its result.
	 */
	private transient int elementOrder[] = null;
	private transient Vector cachedVector = null;
	private transient CommonDataList commonDataList;
	private transient CommonDataList reservoirSysOpDataList;
	/**
	 * IDs of deleted reservoir sys ops are collected here. Like the other transient fields, this
	 * is not part of the serialized state.
	 */
	private transient IntVector deletedReservoirSysOpIds = new IntVector();
	private transient Vector pendingSysOps;
	private List<WaterAccountSet> _waterAccountSetList;

    /** Updates configuration links. */
	public void updateConfiguration()
	{
		Condition configuration = getConfiguration();
		if(configuration == null)
			return;

		ComputationPoint computationPoint;
		// load list of computation points
		ComputationPointDataList list = (ComputationPointDataList)getCommonDataList(ComputationPoint.class.getName(), "");
		DataStruct[] computationPointArray = list.getObjectArray();
		// Each table holds the projects not yet claimed by an element. Matching removes an entry,
		// so one project attaches to at most one element, and whatever is left after the loop gets
		// a new element below.
		Hashtable<Long, ComputationPoint> unattachedComputationPointTable = new Hashtable<>();
		for(int i = 0; i < computationPointArray.length; i++)
		{
			computationPoint = (ComputationPoint)(Object)computationPointArray[i];
			if(computationPoint != null)
			{
				unattachedComputationPointTable.put(new Long(computationPoint.getId()), computationPoint);
			}
		}

		// load list of reservoirs
		Vector reservoirVector = configuration.getProjects(Reservoir.class.getName());
		Hashtable<Long, Reservoir> unattachedReservoirTable = new Hashtable<>();
		for(int i = 0; i < reservoirVector.size(); i++)
		{
			Reservoir reservoir = (Reservoir)reservoirVector.elementAt(i);
			if(reservoir != null)
			{
				unattachedReservoirTable.put(new Long(reservoir.getId()), reservoir);
			}
		}

		// load list of diversion elements
		Vector diversionProjectVector = configuration.getProjects(Diversion.class.getName());
		Hashtable<Long, Diversion> unattachedDiversionTable = new Hashtable<>();
		for(int i = 0; i < diversionProjectVector.size(); i++)
		{
			Diversion diversionProject = (Diversion)diversionProjectVector.elementAt(i);
			if(diversionProject != null)
			{
				unattachedDiversionTable.put(new Long(diversionProject.getId()), diversionProject);
			}
		}

		// associate exisiting elements with computation points and reservoirs.
		// remove them from the tables as associations are made.
		Element element;
		JunctionElement junctionElement;
		long computationPointID;
		Reservoir reservoir;

		// The size is read once, so any element appended to _elementVector during this loop is not
		// visited here.
		int elementVectorSize = _elementVector.size();
		for(int i = 0; i < elementVectorSize; i++)
		{
			element = (Element)_elementVector.elementAt(i);
			if(element instanceof JunctionElement)
			{
				junctionElement = (JunctionElement)element;

				computationPointID = junctionElement.getComputationPointId();
				// Long.MIN_VALUE marks a junction with no computation point; such junctions are
				// left untouched.
				if(computationPointID != Long.MIN_VALUE) // associate junction with computationPoint
				{
					// Matching by ID comes first. Only if no unclaimed point has that ID is the
					// first unclaimed point with the same name taken instead.
					computationPoint = unattachedComputationPointTable.remove(new Long(computationPointID));
					if(computationPoint == null)
					{
						// Didn't find one with the right ID, look for one with same name
						Iterator<ComputationPoint> iterator = unattachedComputationPointTable.values().iterator();
						while(iterator.hasNext())
						{
							computationPoint = (ComputationPoint)iterator.next();
							if(computationPoint != null)
							{
								if(computationPoint.getName().equals(junctionElement.getName()))
								{
									unattachedComputationPointTable.remove(new Long(computationPoint.getId()));
									break;
								}
								else
									computationPoint = null;
							}
						}
					}

					junctionElement.setComputationPoint(computationPoint);
					if(computationPoint != null)
					{
						junctionElement.setDescription(computationPoint.getDescription());
						junctionElement.setLabelPosition(computationPoint.getLabelPosition());

						//if the junction element has no downstream node, add the one
						//associated with this computation point
						if(element.getDownstreamNode() == null)
                            element.addNode(createNode(computationPoint), 0);
						StreamElement streamElement = getAlignment().getReach(computationPoint.getStreamId());
						if(streamElement != null)
						{
							junctionElement.setStreamStation(streamElement, computationPoint.getStreamStation());
						}
					}
				}
			}
			else if(element instanceof ReservoirElement)
			{
				ReservoirElement reservoirElement = (ReservoirElement)element;
				long reservoirProjectId = reservoirElement.getReservoirProjectId();
				if(reservoirProjectId != Long.MIN_VALUE) // associate reservoir with element
				{
					reservoir = unattachedReservoirTable.remove(new Long(reservoirProjectId));
					if(reservoir == null)
					{
						// Didn't find one with the right ID, look for one with same name
						Iterator<Reservoir> iterator = unattachedReservoirTable.values().iterator();
						while(iterator.hasNext())
						{
							reservoir = (Reservoir)iterator.next();
							if(reservoir != null)
							{
								if(reservoir.getName().equals(reservoirElement.getName()))
								{
									unattachedReservoirTable.remove(new Long(reservoir.getId()));
									// The element takes the matched project's ID, so the next
									// update matches it by ID rather than by name.
									reservoirElement.setReservoirProjectId(reservoir.getId());
									break;
								}
								else
									reservoir = null;
							}
						}
					}
					if(reservoir == null) // reservoir project no longer exists
					{
						// An element whose project matched neither by ID nor by name is reset to
						// Long.MIN_VALUE, so later updates treat it as unassociated.
						reservoirElement.setReservoirProjectId(Long.MIN_VALUE);
					}
					else
					{
                        reservoirElement.setName(reservoir.getName());
						reservoirElement.setLabelPosition(reservoir.getLabelPosition());
						reservoirElement.setDescription(reservoir.getDescription());
						reservoirElement.setRegion((WorldRegion)reservoir.getRegion().clone());
						reservoirElement.setReferencePt(reservoir.getReferencePt());
						reservoirElement.updateSegments();
                    }
				}

				// associate downstream nodes and element to any diverted outlets
				Vector divertedOutletVector = reservoirElement.getDivertedOutlets();
				int divertedOutletVectorSize = divertedOutletVector.size();
				for(int j = 0; j < divertedOutletVectorSize; j++)
				{
					DivertedOutletElement divertedOutletElement = (DivertedOutletElement)divertedOutletVector.elementAt(j);
					long diversionProjectId = divertedOutletElement.getDiversionProjectId();
					if(reservoirProjectId != Long.MIN_VALUE)
					{
                        Diversion diversionProject = unattachedDiversionTable.remove(new Long(diversionProjectId));
                        if(diversionProject == null)
						{
							// Didn't find one with the right ID, look for one with same name
							Iterator<Diversion> iterator = unattachedDiversionTable.values().iterator();
							while(iterator.hasNext())
							{
								diversionProject = (Diversion)iterator.next();
								if(diversionProject != null)
								{
									if(diversionProject.getName().equals(divertedOutletElement.getName()))
									{
										unattachedDiversionTable.remove(new Long(diversionProject.getId()));
										divertedOutletElement.setDiversionProjectId(diversionProject.getId());
										break;
									}
									else
										diversionProject = null;
								}
							}
						}
                        if(diversionProject == null) // diversion project no longer exists
						{
							divertedOutletElement.setDiversionProjectId(Long.MIN_VALUE);
						}
						else
						{
                            divertedOutletElement.setName(diversionProject.getName());
							divertedOutletElement.setDescription(diversionProject.getDescription());
							ComputationPoint receiver = diversionProject.getComputationPoint(false);
							RssNode downstreamNode = divertedOutletElement.getDownstreamNode();
							if(receiver == null)
							{
								// A diversion with no receiving computation point leaves the
								// outlet with no downstream connection.
								if(downstreamNode != null)
								{
                                    divertedOutletElement.disconnectDownstream(0, 0);
								}
							}
							else
							{
								if(downstreamNode != null) // verify that current node connects to the desired junction element
								{
									Element element1 = downstreamNode.getDownstreamElement();
									// The existing link is kept only if it ends at a junction
									// bound to the receiver's computation point. Otherwise the
									// outlet is disconnected and a new node is made below.
									if(!(element1 instanceof JunctionElement) || receiver.getId() != ((JunctionElement)element1).getComputationPointId())
									{
                                        divertedOutletElement.disconnectDownstream(0, 0);
										downstreamNode = null;
									}
								}
								if(downstreamNode == null) // create new node and connect to the desired junction element
								{
									Element element1 = findJunction(receiver);
									if(element1 != null)
									{
										// One node is added to both the outlet and the junction,
										// so it links the two. If no junction exists for the
										// receiver, the outlet stays unconnected.
										RssNode node = createNode(receiver);
                                        divertedOutletElement.addNode(node, 0);
										element1.addNode(node, 1);
									}
								}
							}
							divertedOutletElement.setLine((WorldLine)diversionProject.getLine().clone());
						}
					}
				}
			}
			else if(element instanceof DiversionElement)
			{
				DiversionElement diversionElement = (DiversionElement)element;
				long diversionProjectId = diversionElement.getDiversionProjectId();
				//associate diversion with element
				if(diversionProjectId != Long.MIN_VALUE)
				{
                    Diversion diversionProject = unattachedDiversionTable.remove(new Long(diversionProjectId));
                    if(diversionProject == null)
					{
						Iterator<Diversion> iterator = unattachedDiversionTable.values().iterator();
						while(iterator.hasNext())
						{
							diversionProject = (Diversion)iterator.next();
							if(diversionProject != null)
							{
								if(diversionProject.getName().equals(diversionElement.getName()))
								{
									unattachedDiversionTable.remove(new Long(diversionProject.getId()));
									diversionElement.setDiversionProjectId(diversionProject.getId());
									break;
								}
								else
									diversionProject = null;
							}
						}
					}
					//Diversion project no longer exists
                    if(diversionProject == null)
					{
						diversionElement.setDiversionProjectId(Long.MIN_VALUE);
					}
					else
					{
                        diversionElement.setName(diversionProject.getName());
						diversionElement.setDescription(diversionProject.getDescription());
						ComputationPoint receiver = diversionProject.getComputationPoint(false);
						RssNode downstreamNode = diversionElement.getDownstreamNode();
						if(receiver == null)
						{
							if(downstreamNode != null)
							{
                                diversionElement.disconnectDownstream(0, 0);
							}
						}
						else
						{
							// This is the same reconnection rule as for diverted outlets. A link
							// that does not end at the receiver's junction is dropped and rebuilt.
							if(downstreamNode != null) // verify that current node connects to the desired junction element
							{
								Element element1 = downstreamNode.getDownstreamElement();
								if(!(element1 instanceof JunctionElement) || receiver.getId() != ((JunctionElement)element1).getComputationPointId())
								{
                                    diversionElement.disconnectDownstream(0, 0);
									downstreamNode = null;
								}
							}
							if(downstreamNode == null) // create new node and connect to the desired junction element
							{
								Element element1 = findJunction(receiver);
								if(element1 != null)
								{
									RssNode node = createNode(receiver);
                                    diversionElement.addNode(node, 0);
									element1.addNode(node, 1);
								}
							}
						}
						diversionElement.setLine((WorldLine)diversionProject.getLine().clone());
					}
				}
			}
		}

		// remaining computation points need to be attached
		Enumeration<ComputationPoint> attachableComputationPointElements = unattachedComputationPointTable.elements();
		while(attachableComputationPointElements.hasMoreElements())
		{
			computationPoint = attachableComputationPointElements.nextElement();
			if(computationPoint != null)
			{
				// Only points that snap to a stream with a non-negative stream ID get a new
				// junction. Other leftover points stay without an element.
				if(computationPoint.getSnapToStream() && computationPoint.getStreamId() >= 0)
				{
					RssNode node = createNode(computationPoint);
                    junctionElement = newJunctionElement(computationPoint);
                    junctionElement.addNode(node, 0);
				}
			}
		}

		// remaining reservoirs need to be associated with elements
		Enumeration<Reservoir> attachableReservoirElements = unattachedReservoirTable.elements();
		while(attachableReservoirElements.hasMoreElements())
		{
			reservoir = attachableReservoirElements.nextElement();
			if(reservoir != null)
			{
				createReservoir(reservoir);
			}
		}

		// remaining diversions need to be associated with elements.
		Enumeration<Diversion> divElements = unattachedDiversionTable.elements();
		while(divElements.hasMoreElements())
		{
			Diversion diversionProject = (Diversion)divElements.nextElement();
			if(diversionProject != null)
			{
				reservoir = null;
				long reservoirProjectId = diversionProject.getReservoirId();
				if(reservoirProjectId >= 0)
				{
					int reservoirVectorSize = reservoirVector.size();
					for(int i = 0; i < reservoirVectorSize; i++)
					{
						// reservoir is reset to null after each non-matching entry, so it holds a
						// match only when the loop breaks. A negative reservoir ID or no match
						// passes null to createDiversion.
						reservoir = (Reservoir)reservoirVector.elementAt(i);
						if(reservoir != null)
						{
							if(reservoir.getId() == diversionProject.getReservoirId())
							{
								break;
							}
						}
						reservoir = null;
					}
				}

				createDiversion(diversionProject, reservoir);
			}
		}

		//clean up unattached elements
		cleanVectors();

		// This is always marked modified, even when nothing was reattached.
		setModified(true);
        
		System.out.println("\n\nFinished updating configuration\n\n");
	}

    /** Clears the input data references before a SaveAs. */
	public boolean modifiyForSaveAs()
	{
		// The input data references are dropped so the saved copy does not point at this system's
		// datasets. The result is always true.
		_inputTSDataNameVector.clear();
		tsDataSet = null;
		gvDataSet = null;
		setModified(true);

		return true;
	}

	///////// TIME SERIES INPUT DATASETS /////////////////
    /** Adds the specified tsdataset name to the input stream's list of TimeSeries.
     * @param  tsDataName  the name of the dataset to add.
     */
	@Deprecated
    public void addInputTSData(String tsDataName)
	{
		if(tsDataName == null) return;
		// Each name is kept only once. Adding a name that is already present does not mark the
		// system modified.
		if(!_inputTSDataNameVector.contains(tsDataName))
		{
			_inputTSDataNameVector.addElement(tsDataName);
			setModified(true);
		}
	}

    /** Gets a reference to the input tsdataname list.
     * @return    A reference to the list of input TimeSeries.
     */
	@Deprecated
    public Vector getInputTSDataList()
	{
		// A copy of the vector is returned, so adding or removing names through it does not change
		// this system's list.
		return (Vector)_inputTSDataNameVector.clone();
	}

    /** Removes the specified tsdataset name from the input stream's list of TimeSeries.
     * @param   tsDataName  the name of the dataset to remove.
     */
	@Deprecated
    public void deleteInputTSData(String tsDataName)
	{
		if(tsDataName == null) return;
		_inputTSDataNameVector.removeElement(tsDataName);
		setModified(true);
	}

	/** Renames the tsdata in the rss system's input catalog */
	@Deprecated
	public void renameInputTSData(String oldName, String newName)
	{
		if((oldName == null) || (newName== null))
			return;
		// newName is appended at the end whether or not oldName was present, so renaming moves the
		// entry to the end of the list.
		_inputTSDataNameVector.removeElement(oldName);
		_inputTSDataNameVector.addElement(newName);
		setModified(true);
	}

    /** Sets the RssRun for this manager
     *@param rssRun RssRun managed by this class
     */
	public void setRssRun(RssRun rssRun)
	{
		run = rssRun;
	}

    /** returns the RssRun managed by this class */
    @Scriptable
	public RssRun getRssRun()
	{
		return run;
	}

    /** returns the run's WQRun */
    @Scriptable
    public WQRun getWQRun()
    {
        // This is null when no run is set.
        if(run != null)
            return run.getWQRun();
        return null;
    }

	/** Sets the alternative for this manager to environmentAlternative
     *@param environmentAlternative Alternative used by the active run for this Alternative
     */
	public void setAlternative(RssAlt environmentAlternative)
	{
		alternative = environmentAlternative;
	}

    /** returns the environment alternative */
    @Scriptable
	public RssAlt getAlternative()
	{
		return alternative;
	}

    public WaterAccountSet getWaterAccountSet(String setName)
    {
        WaterAccountSet set;
        for(int i=0; i<_waterAccountSetList.size(); i++)
        {
            set = (WaterAccountSet)_waterAccountSetList.get(i);
            // Sets with a null name are skipped. The first set whose name equals setName is
            // returned, and null if none does.
            if(set.getName() != null && set.getName().equals(setName))
                return set;
        }
        return null;
    }

    public void renameWaterAccountSet(String oldName, String newName)
    {
        WaterAccountSet set = getWaterAccountSet(oldName);
        if(set != null)
            set.setName(newName);
    }

    public void deleteWaterAccountSet(WaterAccountSet waterAccountSet)
    {
        _waterAccountSetList.remove(waterAccountSet);
        setModified(true);
    }

    /** Maintains a Vector of ReservoirSysOps that are loaded from the database
     * then returns them as an array*/
    public ReservoirSysOp[] getReservoirSysOps()
    {
        // The sys ops are read from the DBF file only on the first call, and later calls reuse
        // this vector. The vector is created before the file is opened, so a failed open leaves it
        // empty and later calls return an empty array without reading again.
        if(pendingSysOps == null)
        {
            pendingSysOps = new Vector<>();

            DbfFile resSysOpDbfFile = getResSysOpDbfFile();
            if(resSysOpDbfFile == null)
            {
                printMessage("getResevoirSysOps: Failed to get ResSysOp Dbf File");
                return new ReservoirSysOp[0];
            }

            AsciiSerializableDbfHeader header = new AsciiSerializableDbfHeader();
            DbfRecordSet rs = resSysOpDbfFile.queryRecords(header.buildDbfRecordIdQuery());

            if(rs != null)
            {
                for(int m=0; m<rs.size(); m++)
                {
                    DbfRecord record = rs.get(m);
                    Vector data = record.getData();
                    if(data != null)
                    {
                        // A record needs at least four fields. The fourth holds the serialized sys
                        // op as a String. Short records, non-String values and strings that fail
                        // to deserialize are skipped, not loaded.
                        if(data.size() < 4)
                        {
                            printErrorMessage("getResevoirSysOps: failed to get enough data back from DbfRecord.");
                            printErrorMessage("getResevoirSysOps: expected at least 4 got " + data.size());
                            record.printData();
                        }
                        else
                        {
                            Object obj = data.get(3);
                            if(!(obj instanceof String))
                            {
                                printErrorMessage("getResevoirSysOps: expected a String in the 4th position got a " + obj);
                            }
                            else
                            {
                                ReservoirSysOp sysOp = new ReservoirSysOp();
                                if(deserializeString(sysOp, (String)obj))
                                {
                                    sysOp.setRssSystem(this);
                                    pendingSysOps.add(sysOp);
                                }
                            }
                        }
                    }
                }
            }
            else
                printMessage("getReservoirSysOps: Record set returned is null!");

            try { resSysOpDbfFile.close(); }
            catch (IOException e)
            {
                printMessage("closeDbfFile: Error closing DBFfile  " +  resSysOpDbfFile.getPath() + " Error:" + e);
                e.printStackTrace();
            }
        }
        // A new array is returned on each call, so callers cannot add to or remove from the cached
        // vector through it.
        ReservoirSysOp rval[] = new ReservoirSysOp[pendingSysOps.size()];
        pendingSysOps.copyInto(rval);
        return rval;
    }

    public Vector getUpstreamElements(Element element)
    {
        Element element2;
        RssNode node;
        List nodeList2;
        Vector rval = new Vector();
        List nodeList1 = element.getUpstreamNodes(null);
        nodeList2 = new ArrayList();
        int size = nodeList1.size();
        // size grows as branches are queued onto nodeList1, so this loop also walks every side
        // branch found on the way. Example: one start node reaching an element with three upstream
        // nodes follows the first and queues two, and size goes from 1 to 3.
        for(int i = 0; i < size; i++ ) // get upstream elements
        {
            node = (RssNode)nodeList1.get(i);
            while(node != null && ((element2 = node.getUpstreamElement()) != null))
            {
                // A Storage-function element is reported as its parent reservoir element. A
                // missing parent aborts the walk and returns null, not a partial list.
                if(element2.getFunction() instanceof Storage) // check for dummy storage element
                {
                    Element parent = element2.getParent();
                    if(parent == null) // should never happen
                    {
                        printMessage("Connectivity error in storage element " + element2.getName());
                        printMessage("No Parent Reservoir Element");
                        return null;
                    }
                    element2 = parent;
                }
                // An element reached along several paths is listed once, in the order it was first
                // found.
                if(!rval.contains(element2))
                    rval.add(element2);

                nodeList2.clear();
                nodeList2 = element2.getUpstreamNodes(nodeList2);
                if(nodeList2.size() > 0)
                {
                    // Only the first upstream node is followed in this chain. The rest are queued
                    // for the outer loop.
                    node = (RssNode)nodeList2.get(0);
                    for(int j=1; j<nodeList2.size(); j++)
                    {
                        nodeList1.add(nodeList2.get(j));
                        size++;
                    }
                }
                else
                    node = null;
            }
        }
        return rval;
    }

	public Vector getDownstreamElements(Element element)
	{
		// The result follows the stored element order when one is set.
		return getDownstreamElements(element, true);
	}

	public Vector getDownstreamElements(Element element, boolean useElementOrder)
	{
		Element element2;
		RssNode node;
		List nodeList2;
		Vector rval = new Vector();
		List nodeList1 = element.getDownstreamNodes(null);
		nodeList2 = new ArrayList();
		int size = nodeList1.size();
		for(int i = 0; i < size; i++ ) // get downstream elements
		{
			node = (RssNode)nodeList1.get(i);
			while(node != null && ((element2 = node.getDownstreamElement()) != null))
			{
				if(element2.getFunction() instanceof Storage) // check for dummy storage element
				{
					Element parent = element2.getParent();
					if(parent == null) // should never happen
					{
						printMessage("Connectivity error in storage element " + element2.getName());
						printMessage("No Parent Reservoir Element");
						return null;
					}
					element2 = parent;
				}
				if(!rval.contains(element2))
					rval.add(element2);

				nodeList2.clear();
				// The same walk as getUpstreamElements, in the downstream direction.
				nodeList2 = element2.getDownstreamNodes(nodeList2);
				if(nodeList2.size() > 0)
				{
					node = (RssNode)nodeList2.get(0);
					for(int j=1; j<nodeList2.size(); j++)
					{
						nodeList1.add(nodeList2.get(j));
						size++;
					}
				}
				else
					node = null;
			}
		}

		// reorder the result by the stored element order
		if(elementOrder != null && elementOrder.length >= (size-1) && useElementOrder)
		{
			Vector orderedVector = new Vector();
			int reorderSize = elementOrder.length;
			for (int i=0; i<reorderSize; i++)
			{
				if(elementOrder[i] < 0)
				{
					printErrorMessage("RssSystem.getDownstreamElements: negative number in element order at " +i +" in array size " +elementOrder.length);
				}
				Element element1 = (Element)cachedVector.elementAt(elementOrder[i]);
				if(rval.contains(element1)) // keep only the elements that were found downstream
					orderedVector.add(element1);
			}
			rval = orderedVector;
		}

		return rval;
	}

	public boolean getDownstreamNodeList(Element element, List<RssNode> rval)
	{
		return getDownstreamNodeList(element, rval, (RssNode node) -> true);
	}

	public boolean getDownstreamNodeList(Element element, List<RssNode> rval, Predicate<RssNode> filter)
	{
		// false is returned only for a null element or list at some depth of the walk. Otherwise
		// the result is true.
		if(element == null || rval == null)
			return false;
		if(filter == null)
			filter = (RssNode n) -> true;
		List elementNodeList = new ArrayList();
		element.getDownstreamNodes(elementNodeList);
		Element nextElement;
		int cnt = elementNodeList.size();
		for(int i = 0; i < cnt; i++)
		{
			RssNode node = (RssNode)elementNodeList.get(i);
			// A node already in rval is not walked again. Nodes the filter rejects are still
			// walked through but not recorded.
			if(rval.contains(node))
				continue;
			if(filter.test(node))
				rval.add(node);
			if((nextElement=node.getDownstreamElement())!=null)
			{
				// The walk continues from the top parent of the next element, so nested elements
				// are traversed through their outermost parent.
				if(!getDownstreamNodeList(nextElement.getTopParent(),rval,filter))
					return false;
			}
		}
		return true;
	}

	@Deprecated
    public CommonDataList getReservoirOpDataList()
    {
        if(commonDataList == null)
            commonDataList = getCommonDataList(ReservoirOp.class.getName(), "rss");
        return commonDataList;
    }

    @Deprecated
    public CommonDataList getReservoirSysOpDataList()
    {
        if(reservoirSysOpDataList == null)
            reservoirSysOpDataList = getCommonDataList(ReservoirSysOp.class.getName(), "rss");
        return reservoirSysOpDataList;
    }

    public void renameReservoirSysOp(String oldName, String newName)
    {
        ReservoirSysOp resSysOp = getReservoirSysOp(oldName);
        if(resSysOp == null)
            return;
        // The stored name carries the system prefix and the user name keeps the text as given.
        resSysOp.setName(createReservoirSysOpName(newName));
        resSysOp.setUserName(newName);
    }

    public ReservoirSysOp getReservoirSysOp(String resSysOpName)
    {
        ReservoirSysOp[] sysOps = getReservoirSysOps();
        if(sysOps == null || sysOps.length == 0)
            return null;

        for(int i=0; i<sysOps.length; i++)
        {
            String name = sysOps[i].getName();
            String altName = createReservoirSysOpName(resSysOpName);
            // Either the bare name or the system-prefixed name matches. Example: in system "Sys",
            // both "A" and "Sys_A" find the sys op stored as "Sys_A".
            if(name.equals(resSysOpName) || name.equals(altName))
                return sysOps[i];
        }
        return null;
    }

    public String createReservoirSysOpName(String rName)
    {
        String prepend = getName() + "_";
        // The prefix is added only when the name does not already start with it, so applying this
        // twice gives the same result. Example: "A" becomes "Sys_A", and "Sys_A" stays "Sys_A".
        if(rName.indexOf(prepend) == 0)
            return rName;
        else
            return prepend + rName;
    }

    public void loadReservoirSysOps(boolean force)
    {
        if(pendingSysOps == null || force)
            getReservoirSysOps();
    }

    public ReservoirSysOp createNewReservoirSysOp(String name, String description)
    {
        // A null or empty name, or a null description, creates nothing and returns null. An empty
        // description is accepted.
        if(name == null || name.isEmpty())
            return null;
        if(description == null)
            return null;

        // Loading first makes sure pendingSysOps exists before the new sys op is added to it.
        loadReservoirSysOps(false);

        ReservoirSysOp resSysOp = new ReservoirSysOp();
        resSysOp.setUserName(name);
        resSysOp.setName(createReservoirSysOpName(name));
        resSysOp.setDescription(description);
        resSysOp.setIndex(getNextResSysOpId());
        resSysOp.setRssSystem(this);
        // The sys op joins the cached list only if saving did not return -1. On a failed save null
        // is returned.
        if(saveReservoirSysOp(resSysOp, resSysOp.getIndex()) != -1)
        {
            pendingSysOps.add(resSysOp);
            return resSysOp;
        }
        else
            return null;
    }

    public void addReservoirSysOp(ReservoirSysOp resSysOp)
    {
        if(saveReservoirSysOp(resSysOp, resSysOp.getIndex()) != -1)
        {
            pendingSysOps.add(resSysOp);
        }
    }

    public void deleteReservoirSysOp(ReservoirSysOp resSysOp)
    {
        if(resSysOp == null)
            return;

        boolean success = true;
        // The reservoirs are cleared and the index is recorded as deleted even when the sys op is
        // not found in the cached list.
        resSysOp.clearReservoirs();
        deletedReservoirSysOpIds.add(resSysOp.getIndex());

        if(pendingSysOps != null)
            success = pendingSysOps.remove(resSysOp);
        if(!success)
        {
            System.out.println("deleteReservoirSysOp: failed to remove " + resSysOp.getName() );
        }
    }

}
