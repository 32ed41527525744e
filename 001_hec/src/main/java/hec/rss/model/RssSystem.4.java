package hec.rss.model;
import hec.clientapp.model.Manager;
import hec.clientapp.model.StreamAlignment;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfResultSet;
import hec.lang.Logger;
import hec.lang.annotation.Scriptable;
import hec.map.MapObjectInterface;
import hec.model.ComputeCanceledCallback;
import hec.model.TSManager;
import hec.rss.model.globalvariable.CharacterSetType;
import hec.rss.model.globalvariable.ExternalGlobalVariable;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;
import hec.rss.model.globalvariable.StringGlobalVariable;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;
import hec.watershed.model.ComputationPoint;
import hec.watershed.model.Condition;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import mil.army.usace.hec.rmi.io.dbf.DbfFile;
import rma.util.IntVector;
import rma.util.RMAConst;

/**
 * Holds the reservoir system's nodes, elements, state variables and global variables. The prep
 * methods set which nodes and elements take part in each kind of compute.
 */
public class RssSystem extends Manager
implements MapObjectInterface, ComputeCanceledCallback, TSManager, 
    RssReturnStatusConstants
{
    private static List _sharedList;

    List<StateVariable> _stateVariableList = new ArrayList<>();

    Vector _nodeVector = new Vector();

    Vector _elementVector = new Vector();

    private transient Vector _cachedVector = null;

    private List<GlobalVariable> _globalVariableList = new ArrayList<>();
    
    protected void deleteReservoirOps(IntVector ids){
      // A null or empty id list returns before the operations file is opened.
      if (ids == null || ids.size() == 0)
        return;
      DbfFile dbfFile = getResOpDbfFile();
      deleteOps(ids, dbfFile);
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }
    }
    
    protected void deleteReservoirSysOps(IntVector ids){
      // A null or empty id list returns before the system operations file is opened.
      if (ids == null || ids.size() == 0)
        return;
      DbfFile dbfFile = getResSysOpDbfFile();
      deleteOps(ids, dbfFile);
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }

    }
    /**
     * Deletes the records whose ids are in ids from dbfFile. Each key the result set reports is
     * then passed to ids.remove, so ids is changed by this call. The file is closed before
     * returning.
     */
    private void deleteOps(IntVector ids, DbfFile dbfFile){
      Integer[] keysToDelete = new Integer[ids.size()];
      ids.copyInto(keysToDelete);
      // The ids are copied into boxed Integers because the record-id query takes an Integer array.
      DbfRecordQuery query = new AsciiSerializableDbfHeader().buildDbfRecordIdQuery(keysToDelete);
      boolean isDebug = Logger.canDebug("PriroVanOperations");
      if (dbfFile != null  ) {
        if (isDebug)
          printMessage("deleteOps: ids=" + ids.toString() + " from " + dbfFile.getPath());
        DbfResultSet resultSet = dbfFile.deleteRecords( query );
        if (resultSet != null) {
          if (isDebug)
            printMessage("Resultset="+ resultSet.getError(0));
          // Result-set keys come back as Serializable and are read through Number, so any numeric
          // key type can be used.
          Serializable[] keys= resultSet.getIndexTagKeys();
          for (int i = 0; i < keys.length; i++){
            ids.remove( ((Number)keys[i]).intValue() );
          }
        }
      }
      try
      {
        dbfFile.close();
      }
      catch (IOException e)
      {
        printMessage("closeDbfFile: Error closing DBFfile  " + dbfFile.getPath()
                         + " Error:" + e);
        e.printStackTrace();
      }
    }

    /**
     * Set elements (and node) active states for computing regulated flow.
     * 
     * @return always true
     */
    public boolean prepRegulatedFlowCompute()
    {
        // Activates every node and element; null entries are skipped. The other prep methods call
        // this first and then narrow the result.
        RssNode rssNode;
        Element element;
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(true);
            }
        }

        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(true);
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepRegulatedFlowCompute();
                }
                else if (element instanceof DiversionElement)
                {
                    // Diversions get the two-argument setActive. The later prep methods turn them
                    // off again with the same form.
                    element.setActive(true, true);
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing cumulative local flow.
     * 
     * @return always true
     */
    public boolean prepCumLocFlowCompute()
    {
        // Starts from the regulated setup, then lets each reservoir adjust itself and deactivates
        // every diversion.
        prepRegulatedFlowCompute();

        Element element;
        for (int n = 0; n < _elementVector.size(); ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepCumLocFlowCompute();
                }
                else if (element instanceof DiversionElement)
                {
                    element.setActive(false, true);
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing unregulated flow.
     * 
     * @return always true
     */
    public boolean prepUnregulatedFlowCompute()
    {
        // Starts from the regulated setup. Diversions stay active only if getComputeDuringUnReg()
        // is true.
        prepRegulatedFlowCompute();

        Element element;
        for (int n = 0; n < _elementVector.size(); ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                if (element instanceof ReservoirElement)
                {
                    ((ReservoirElement)element).prepUnregulatedFlowCompute(true);
                }
                else if (element instanceof DiversionElement)
                {
                    if (!((DiversionElement)element).getComputeDuringUnReg())
                    {
                        element.setActive(false, true);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Set elements (and node) active states for computing a hold out.
     * 
     * @param holdoutName
     *                name of reservoir doing the holding out
     * @return true if elements are complete and ready for computing.
     */
    public boolean prepHoldoutCompute(String holdoutName)
    {
        // Returns false without changing any active state when no reservoir has this name.
        ReservoirElement heldout; // reservoir that is held out
        if ((heldout = findReservoir(holdoutName)) == null)
            return false;

        // Everything is deactivated first, so only the downstream chain and the held-out
        // reservoir's own prep decide what computes.
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            RssNode rssNode;
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(false);
            }
        }

        Element element;
        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(false);
            }
        }

        // compute all downstream elements
        RssNode downstreamNode;
        // Walks node to element to node, starting below the held-out reservoir. It stops at a
        // missing node or at a node with no downstream element.
        for (downstreamNode = ((Element)heldout).getDownstreamNode(); downstreamNode != null
         && (element = downstreamNode.getDownstreamElement()) != null; downstreamNode = element
                                                                                   .getDownstreamNode())
        {
            Element reservoirElement;
            // An element with a Storage function sits inside a reservoir. Its parent reservoir
            // computes in its place.
            if (element.getFunction() instanceof Storage)
            {
                if ((reservoirElement = element.getParent()) == null)
                {
                    printMessage("Connectivity error in storage element "
                                 + element.getName());
                    printMessage("No Parent Reservoir Element");
                    // On this error the nodes and elements stay deactivated from the earlier
                    // loops.
                    return false;
                }
                ((ReservoirElement)reservoirElement)
                                .prepUnregulatedFlowCompute(true);
                // Continuing from the reservoir makes the walk leave by the reservoir's downstream
                // node, past its inner elements.
                element = reservoirElement;
            }

            element.setActive(true);
        }

        ((ReservoirElement)heldout).prepHoldoutCompute();

        return true;
    }

    /**
     * Set elements (and node) active states for computing pulse.
     * 
     * @param dstRES
     *                pulse source reservoir
     * @param release
     *                not used
     * @param outlet
     *                index of the reservoir's outlet element
     * @return true if elements are complete and ready for computing.
     */
    public boolean prepPulseRoutingCompute(ReservoirElement dstRES,  int release,
                                           int outlet)
    {
        // All checks on the reservoir and outlet come before any active state is changed, so a
        // false return here leaves the states as they were.
        if (dstRES == null)
            return false;

        if (outlet < 0 || outlet >= ((Element)dstRES).getChildElementCount())
            return false;

        if (((Element)dstRES).getChildElementAt(outlet).getDownstreamNode() == null)
        {
            return false;
        }

        printMessage("\tPrep Pulse Routing for Outlet "
                     + ((Element)dstRES).getChildElementAt(outlet).getName());

        // Ordering runs while every node and element is active. If ordering fails, false is
        // returned with everything still active.
        prepRegulatedFlowCompute();

        boolean firstOrder_hourly = orderElementsForCompute(3);

        if (!firstOrder_hourly)
            return false;

        RssNode rssNode;
        Element element;
        // After ordering, everything is deactivated. Only the outlet and the elements downstream
        // of it are switched back on.
        for (int n = 0, size = _nodeVector.size(); n < size; ++n)
        {
            if ((rssNode = (RssNode)_nodeVector.elementAt(n)) != null)
            {
                rssNode.setActive(false);
            }
        }

        for (int n = 0, size = _elementVector.size(); n < size; ++n)
        {
            if ((element = (Element)_elementVector.elementAt(n)) != null)
            {
                element.setActive(false);
            }
        }

        Element firstElement;
        if ((firstElement = ((Element)dstRES).getChildElementAt(outlet)) == null)
        {
            return false;
        }

        Vector vector = getDownstreamElements(firstElement);


        for (int n = 0, size = vector.size(); n < size; ++n)
        {
            // Reservoirs below the outlet are prepped as unregulated with false. Other elements
            // are simply activated.
            if ((element = (Element)vector.get(n)) instanceof ReservoirElement)
            {
                ((ReservoirElement)element)
                                .prepUnregulatedFlowCompute(false);
            }
            else
            {
                element.setActive(true);
            }
        }

        dstRES.prepPulseRoutingCompute(outlet );

        return true;
    }

    public void init()
    {
    }

    private transient Operations _operations = null;

    private transient StreamAlignment _streamAlignment = null;

    public void clearStreamAlignment()
    {
        _streamAlignment = null;
    }

    /**
     * Returns the stream alignment, opening it on first use.
     */
    public StreamAlignment getAlignment()
    {
        // Opened lazily and held in a transient field, so it is not serialized.
        // clearStreamAlignment makes the next call open it again.
        if (_streamAlignment == null)
        {
            _streamAlignment = (StreamAlignment)_proxyList.openManager(
                                                                       "main",
                                                                       "stream.align");
        }
        return _streamAlignment;
    }

    public int getElementCount()
    {
        return _elementVector.size();
    }

    /**
     * Returns count of elements of a given realized class or subclass.
     * 
     * @param className
     *                name of class or subclass to count
     * @return number of elements
     */
    public int getElementCount(String className)
    {
        Class fclass;

        try
        {
            // className must be a fully qualified class name. isInstance also counts subclasses.
            fclass = Class.forName(className);
        }
        catch (Exception e)
        {
            System.out.println("getElementCount: Error getting class "
                               + className + " Error:" + e.toString());
            // An unknown class name returns 0, the same as a class with no matching elements.
            return 0;
        }

        int count = 0;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            if (fclass.isInstance(_elementVector.elementAt(n)))
                ++count;
        }

        return count;
    }

    public int getElementCountByFunction(String functionName)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(functionName);
        }
        catch (Exception e)
        {
            System.out.println("getElementCountByFunction: Error getting class "
                               + functionName + " Error:" + e.toString());
            return 0;
        }

        int count = 0;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            // Matches on the element's function, not on the element itself.
            if (fclass.isInstance(((Element)_elementVector.elementAt(n))
                            .getFunction()))
                ++count;
        }

        return count;
    }

    /**
     * Returns a vector of names of elements that are instances of the class.
     * 
     * @param className
     *                name of class
     * @return vector of names
     */
    public Vector getElementNameVector(String className)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(className);
        }
        catch (Exception e)
        {
            System.out.println("getElementNameVector: Error getting class "
                               + className + " Error:" + e.toString());
            // An unknown class name returns null. A known class with no matches returns an empty
            // vector.
            return null;
        }

        Vector nameVector = new Vector();

        Object item;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            item = _elementVector.elementAt(n);
            if (fclass.isInstance(item))
            {
                nameVector.addElement(((Element)item).getName());
            }
        }
        return nameVector;
    }

    public Vector getElementNameVectorByFunction(String functionName)
    {
        Class fclass;

        try
        {
            fclass = Class.forName(functionName);
        }
        catch (Exception e)
        {
            System.out.println("getElementNameVectorByFunction: error getting class "
                               + functionName + " Error:" + e.toString());
            return null;
        }
        Vector nameVector = new Vector();

        Element element;
        for (int n = 0; n < _elementVector.size(); n++)
        {
            element = (Element)_elementVector.elementAt(n);
            if (fclass.isInstance(element.getFunction()))
            {
                nameVector.addElement(element.getName());
            }
        }
        return nameVector;
    }

    /**
     * Element constructor, gives the Element a default name.
     * 
     * @param addToVector
     *                True if element is to be added to the Model's internal vector
     * @return newly created Element without Function
     */
    public Element newElement(boolean addToVector)
    {
        Element element;
        // The element index is taken even when the element is not added to the vector.
        element = new Element(this, nextElementIndex());
        if (addToVector )
            _elementVector.addElement(element);
        // The default name uses the index, e.g. index 7 gives "Elem 7".
        element.setName("Elem " + element.getIndex());
        return element;
    }

    /**
     * ReachElement constructor, using the next default reach name.
     * 
     * @return newly created ReachElement with a null routing function
     */
    public ReachElement newReachElement()
    {
        return newReachElement(getNextDefaultName(0));
    }

    public ReachElement newReachElement(String name)
    {
        ReachElement element = new ReachElement(this, nextElementIndex());
        element.setName(name);
        // The null routing is stored under the all-time-steps duration, so the new reach has a
        // function for every step.
        element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),
                            new NullRouting());
        _elementVector.addElement(element);
        return element;
    }

    /**
     * TimeStepRoutingElement constructor, gives the element a null routing function
     * and a default name.
     * 
     * @param addToVector
     *                True if element is to be added to the Model's internal vector
     * @return newly created TimeStepRoutingElement
     */
    public TimeStepRoutingElement newTimeStepRoutingElement(boolean addToVector)
    {
        TimeStepRoutingElement element;
        element = new TimeStepRoutingElement(this, nextElementIndex());
        if (addToVector )
            _elementVector.addElement(element);
        element.putFunction(TimeStepUtil.TIME_STEP_ALL.getDuration(),new NullRouting()); 
        // For example, index 12 gives "SimpleTimeStepRoutingElement 12".
        element.setName("SimpleTimeStepRoutingElement "
                    + element.getIndex());
        return element;
    }

    /**
     * DiversionElement constructor, using the next default diversion name.
     * 
     * @return newly created DiversionElement with its default elements
     */
    public DiversionElement newDiversionElement()
    {
        return newDiversionElement((getNextDefaultName(3)));
    }
    
    public DiversionElement newDiversionElement(String name)
    {
        DiversionElement element = new DiversionElement(this, nextElementIndex());
        element.setName(name);
        // The diversion is in the element vector before its default elements are created. Unlike
        // new reaches and junctions, this marks the system modified.
        _elementVector.addElement(element);
        element.createDefaultElements(this);
        setModified(true);
        return element;
    }

    public GlobalVariable newGlobalVariable(String name,
                                         GlobalVariableType type)
    {
        GlobalVariable gv = null;
        // A type with no case here leaves gv null. Then no index is taken, nothing is added, and
        // null is returned.
        switch (type)
        {
        case SCALAR:
            gv = new ScalarGlobalVariable(this);
            break;
        case STRING:
            gv = new StringGlobalVariable(this);
            break;
        case TABLE:
            gv = new TableGlobalVariable(this);
            break;
        case TIME_SERIES:
            gv = new TimeSeriesGlobalVariable(this);
            break;
        case EXTERNAL:
            gv = new ExternalGlobalVariable(this);
            break;
        default:
            break;
        }
        if (gv != null)
        {
            gv.setName(name);
            // Global variables draw their index from the same source as state variables.
            gv.setIndex(nextStateVariableIndex());
            _globalVariableList.add(gv);
            setModified(true);
        }
        return gv;
    }
    
    public GlobalVariable newGlobalVariable(String name, GlobalVariable gv)
    {
        // The given variable is renamed and re-indexed. Any index it already had is replaced.
        gv.setName(name);
        gv.setIndex(nextStateVariableIndex());
        _globalVariableList.add(gv);
        setModified(true);
        return gv;
    }

    @Scriptable
    public void printGlobalScalarsToComputeLog(int level)
    {
        List<ScalarGlobalVariable> collection = findGlobalScalars();
        for (ScalarGlobalVariable gv : collection)
        {
            String minString;
            String maxString;
            StringBuilder sb;
            Object valueObject = gv.getValue();
            if (valueObject == null)
            {
                // A null value prints as an empty string, not "null".
                valueObject = "";
            }
            switch (level)
            {
            case 1:
                gv.printToComputeLog();
                break;
            case 2:
                String val;
                val = gv.getMinLimitAsString();
                // Limits appear only when present, e.g. ",Min: 0,Max: 100". A missing limit adds
                // nothing.
                minString = (val == null) ? "" : ",Min: " + val;
                val = gv.getMaxLimitAsString();
                maxString = (val == null) ? "" : ",Max: " + val;
                sb = new StringBuilder();
                sb.append(gv.getType());
                sb.append(" Global Scalar: ");
                sb.append(gv._name);
                sb.append(", Value: ");
                sb.append(valueObject.toString());
                sb.append(",Data Type: ");
                sb.append(gv.getDataType());
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                sb.append(minString);
                sb.append(maxString);
                printLogMessage(sb.toString());
                break;
            default:
                // other levels: do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalStringsToComputeLog(int level)
    {
        List<StringGlobalVariable> collection = findGlobalStrings();
        for (StringGlobalVariable gv : collection) {
            StringBuilder sb;
            String val = gv.getValue();
            switch (level)
            {
            case 1:
                gv.printToComputeLog();
                break;
            case 2:
                sb = new StringBuilder();
                sb.append(gv.getType());
                sb.append(" Global Variable: ");
                sb.append(gv._name);
                sb.append(", Value: ");
                sb.append(val);
                sb.append(",Selection: ");
                sb.append(gv.isSelection());
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                // Character set details appear only for freeform strings. Invalid characters are
                // listed only for ASCII, and only when there are some.
                if (gv.isFreeform()){
                  sb.append(",CharType: ");
                  sb.append(gv.getCharacterSetType());
                  if (gv.getCharacterSetType() == CharacterSetType.ASCII){
                    List badChars  = gv.getInvalidCharacters();
                    if (!badChars.isEmpty())
                    {
                      sb.append(", InvalidChars: ");
                      sb.append(badChars);
                    }
                  }
                }
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalTablesToComputeLog(int level)
    {
        List<TableGlobalVariable> collection = findGlobalTables();
        for (TableGlobalVariable gv : collection) {
            switch (level)
            {
            case 1:
                // Tables show only their name at level 1.
                printLogMessage("Global Table: "+gv._name);
                break;
            case 2:
                StringBuilder sb =  new StringBuilder();
                sb.append("Global Table: ");
                sb.append(gv._name);
                sb.append(",Table Type: ");
                sb.append(gv.getTableType());
                sb.append(",Description: ");
                sb.append(gv.getDescription());
                sb.append(",Usage Type: ");
                sb.append(gv.getUsageType());
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }
    @Scriptable
    public void printGlobalTimeSeriesToComputeLog(int level)
    {
        List<TimeSeriesGlobalVariable> collection = findGlobalTimeSeries();
        for (TimeSeriesGlobalVariable gv : collection) {
            switch (level)
            {
            case 1:
                // Time series show only their name at level 1.
                printLogMessage("Global Time Series: "+gv._name);
                break;
            case 2:
                StringBuilder sb =  new StringBuilder();
                sb.append("Global Time Series: ");
                sb.append(gv._name);
                sb.append(", Description: ");
                sb.append(gv.getDescription());
                sb.append(", Usage Type: ");
                sb.append(gv.getUsageType());
                printLogMessage(sb.toString());
                break;
            default:
                // do nothing
                break;
            }
        }
    }

    /**
     * The new variable takes the old one's list position. newGV keeps whatever index it carries,
     * and nothing is marked modified.
     */
    public void updateGlobalVariable(int gvIndex, GlobalVariable newGV){
      GlobalVariable currentGV = getGlobalVariable(gvIndex);
      int idx = _globalVariableList.indexOf(currentGV);
      // If no variable has gvIndex, the list is left unchanged.
      if (idx < 0 || idx >= _globalVariableList.size())
        return;
      _globalVariableList.set(idx, newGV);
    }
   
    
    public StateVariable newStateVariable(String name)
    {
        StateVariable state = new StateVariable(this, nextStateVariableIndex());
        state.setName(name);
        _stateVariableList.add(state);
        setModified(true);
        return state;
    }
    public StateVariable newStateVariable(String name, StateVariable state)
    {
        // The given state is bound to this system and given a fresh index before it is added.
        state.setIndex(nextStateVariableIndex());
        state.setSystem(this);
        state.setName(name);
        _stateVariableList.add(state);
        setModified(true);
        return state;
    }

    /**
     * Returns the water account with given index.
     * 
     * @param index
     *                index of water account
     * @return null if water account with same index does not exist
     */
    public WaterAccount getWaterAccount(int index)
    {
        
        // A missing account set, or a null or empty account list, returns null.
        if (getAlternative().getWaterAccountSet()== null ||getAlternative().getWaterAccountSet().getWaterAccounts() == null || getAlternative().getWaterAccountSet().getWaterAccounts().size() == 0)
            return null;
        
        int count = getAlternative().getWaterAccountSet().getWaterAccounts().size();
        
        WaterAccount account;
        
        for (int n = 0; n < count; ++n)
        {
            // Null entries are skipped, and the first account with a matching index is returned.
            if (getAlternative().getWaterAccountSet().getWaterAccounts().get(n) != null
                && ((account = (WaterAccount)getAlternative().getWaterAccountSet().getWaterAccounts()
                                .get(n)).getIndex() == index))
                return account;
        }

        return null;
    }

    public GlobalVariable getGlobalVariable(int index){
      GlobalVariable sv;
      // Linear scan; the first variable with this index wins. Returns null when none matches.
      for (int n = 0, size = _globalVariableList.size(); n < size; ++n)
      {
          if ((sv = (GlobalVariable)_globalVariableList.get(n)) != null
                  && (sv.getIndex() == index))
              return sv;
      }
      return null;        
    }
    @Scriptable
    public GlobalVariable getGlobalVariable(String name)
    {
        // Names match case-insensitively, and the first match wins. A null name returns null.
        if (name == null)
            return null;

        GlobalVariable sv;
        for (int n = 0, size = _globalVariableList.size(); n < size; ++n)
        {
            if ((sv = (GlobalVariable)_globalVariableList.get(n)) != null
                            && name.equalsIgnoreCase(sv.getName()))
                return sv;
        }

        return null;
    }
 
    public StateVariable getStateVariable(int index)
    {
        StateVariable sv;
        for (int n = 0, size = _stateVariableList.size(); n < size; ++n)
        {
            // Linear scan; the first state variable with this index wins. Returns null when none
            // matches.
            if ((sv = (StateVariable)_stateVariableList.get(n)) != null
                            && (sv.getIndex() == index))
                return sv;
        }
        return null;
    }
    @Scriptable
    public StateVariable getStateVariable(String name)
    {
        // Names match case-insensitively, and the first match wins. A null name returns null.
        if (name == null)
            return null;

        StateVariable sv;
        for (int n = 0, size = _stateVariableList.size(); n < size; ++n)
        {
            if ((sv = (StateVariable)_stateVariableList.get(n)) != null
                            && name.equalsIgnoreCase(sv.getName()))
                return sv;
        }

        return null;
    }

    private transient Condition _condition;

    private double _defaultPulseFlow = Double.NEGATIVE_INFINITY;

    public double getDefaultPulseFlow()
    {
        // While the stored value is undefined, the default depends on the unit system: 150.0 when
        // getUnitSystem() is 2, otherwise 5000.0.
        if (RMAConst.isUndefinedValue(_defaultPulseFlow))
        {
            if (getUnitSystem() == 2)
            {
                return 150.0;
            }
            else
            {
                return 5000.0;
            }
        }
        return _defaultPulseFlow;
    }

    public void getDefaultPulseFlow(ParamDouble pd)
    {
        pd.setValue(getDefaultPulseFlow());
        // Fills pd with the effective value, the current unit system and the flow parameter id.
        pd.setUnitSystem(getUnitSystem());
        pd.setParameterId(Parameter.PARAMID_FLOW);
    }

    public void setDefaultPulseFlow(double defaultPulseFlow)
    {
        // Any value is stored as is. An undefined value brings back the unit-system default.
        _defaultPulseFlow = defaultPulseFlow;
    }

    public void setDefaultPulseFlow(ParamDouble pd)
    {
        // Only pd's value is taken. Its unit system is not read, so no conversion happens here.
        _defaultPulseFlow = pd.getValue();
    }

    /**
     * Create a new JunctionElement and add it to _elementVector
     * 
     * @return a new JunctionElement added to _elementVector that is likely need more
     *         setup depending on needs, i.e. add function, etc.
     */
    public JunctionElement newJunctionElement()
    {
        return newJunctionElement(getNextDefaultName(2));
    }
    public JunctionElement newJunctionElement(String name)
    {
        // The element is added with only a name. Functions and connections are set up by the
        // caller.
        JunctionElement element = new JunctionElement(this, nextElementIndex());
        element.setName(name);
        _elementVector.addElement(element);
        return element;
    }

    /**
     * Create a new JunctionElement from a converted ComputationPoint and add it to
     * _elementVector
     * 
     * @param point -
     *                ComputationPoint supplying the computation point and label position
     * @return a JunctionElement created from the parameter source that is likely need
     *         more setup depending on needs.
     */
    public JunctionElement newJunctionElement(ComputationPoint point)
    {
        // No name is set here. point must be non-null, since its label position is read.
        JunctionElement element;
        element = new JunctionElement(this, nextElementIndex());
        element.setComputationPoint(point);
        element.setLabelPosition(point.getLabelPosition());
        _elementVector.addElement(element);

        return element;
    }

}
