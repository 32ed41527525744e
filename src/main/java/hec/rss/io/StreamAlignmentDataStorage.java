/*
 * Keeps one stream alignment per workspace in memory (nodes, stream elements and junctions) and
 * persists it to two workspace files: an alignment file with the geometry and counters, and a link
 * file that ties elements to model objects. getInstance hands out one cached instance per
 * RmiDataList, and init must be called before use: it loads both files, or writes empty ones when
 * the alignment file cannot be read. Callers then add, store, look up and remove objects by id and
 * class name, and save writes the alignment file first and the link file only if that succeeds.
 * The three tables and the three id counters are shared by every caller of the same instance.
 */
package hec.rss.io;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.io.AbstractDataStorage;
import hec.io.DataStorage;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.DataObjectReference;
import hec.lang.LongContainer;
import hec.map.streamAlignment.StreamAlignmentDrwPro;
import hec.map.streamAlignment.StreamAlignmentNodeIfc;
import hec.map.streamAlignment.StreamAlignmentProps;
import hec.model.DataObject;
import hec.model.DataStruct;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.model.StreamNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

public class StreamAlignmentDataStorage extends AbstractDataStorage  implements DataStorage, StreamAlignmentNodeIfc
{
    private String alignmentName="untitled";
    private String description="description";
    /**
     * One instance per RmiDataList, so every caller in a workspace sees the same tables; entries
     * are removed only by workspaceClosing.
     */
    private static Hashtable storageCache = new Hashtable();
    private boolean initialized=false;
    private Class ownerClass = getClass();
    private Identifier streamFileId;
    private Identifier linkFileId;
    /**
     * Both file names are resolved against the workspace path in the constructor.
     */
    private String streamFileName="stream.align";
    private String linkFileName="stream.align2";
    
    /**
     * Each of the three tables is keyed by a LongContainer holding the object's id.
     */
    private Hashtable nodes = new Hashtable();
    private Hashtable elements = new Hashtable();
    private Hashtable junctions = new Hashtable();
    /**
     * Read from the alignment file after a StreamAlignDrawPropBegin line and written at its end.
     */
    private StreamAlignmentProps drawProps = StreamAlignmentDrwPro.getInstance();

    /**
     * Next ids handed out by addNewObject; loadAlignment raises each one past the largest index it
     * reads.
     */
    private  long nextElementIndex = 0;
    private long nextNodeIndex =0;
    private long nextJunctionIndex = 0;
    /**
     * Reused key for lookups and removals, so no LongContainer is allocated per call; stored keys
     * are separate instances, so matching relies on LongContainer comparing by value.
     */
    private LongContainer lookupKey = new LongContainer();

    //workspace data
    protected RmiDataList dataList;
    /**
     * Guards the three counters in the next*Index methods.
     */
    private Object lock = new Object();

   /**
    * Resolves both workspace files through the file manager; if the workspace path cannot be read
    * it returns early, leaving both ids null so that init later returns false.
    */
   private StreamAlignmentDataStorage(RmiDataList list)
   {
       super();
       dataList=list;
       String streamPath;
       String linkPath;
        try
        {
            streamPath=list.getWorkspace().getWorkspacePath()+"/"+streamFileName;
            linkPath=list.getWorkspace().getWorkspacePath()+"/"+linkFileName;
        }                                                                             
        catch (Exception ex)
        {
            System.out.println("AsciiDataStorage.<init>:failed to get workspace path "+ex);
            return;
        }
       streamFileId=new Identifier(streamPath);
       // getFileForId opens or creates the file and may return null, which init treats as "no
       // file".
       streamFileId=getFileForId(streamFileId);
       linkFileId=new Identifier(linkPath);
       linkFileId=getFileForId(linkFileId);
       
   }
   /*
    *	get cached instance. This keeps data storage
    *	units synced.
    */
   public static StreamAlignmentDataStorage getInstance(RmiDataList list)
   {
       // Keyed by the RmiDataList instance itself, so two lists for the same workspace get
       // separate storages.
       StreamAlignmentDataStorage asdSto = (StreamAlignmentDataStorage)storageCache.get(list);
       if (asdSto == null)
       {
            asdSto = new StreamAlignmentDataStorage(list);
            storageCache.put(list, asdSto);
            asdSto.initialized=false; //wait until something calls init
       }
       return asdSto;

   }


	@Override
	public boolean init()
    {

        // Once a load or initial save has succeeded, later calls return true without touching
        // disk.
        if (initialized)
            return initialized;
        
        //return false if we dont have a rss file.
        if (streamFileId==null)
        {
            System.out.println("StreamAlignmentDataStorage.init: Error no id. can't init");
            return false;
        }
        
         //if the files exists, try loading it
        
        synchronized (streamFileId)
        {

            HecFile file = streamFileId.getFile();
            System.out.println("opening "+file.getPath());
            
            // An unreadable alignment file is taken as a new alignment: save writes the empty
            // alignment and link files, and the result of that write decides initialized.
            if (!file.canRead())
            {
                //this is a new file. write it
                boolean b=save();
                streamFileId.notifyAll();
                initialized=b;
                return b;
            }
            
            //file exists.. try to load it
            boolean b = loadAlignment(streamFileId);
            
            // Links are attached to elements by id, so they are read only after the alignment
            // loaded; a missing link file is not an error.
            if (b)
            {
                HecFile linkFile=linkFileId.getFile();
                if (linkFile.canRead())
                    loadLinks(linkFileId);
            }
            
            streamFileId.notifyAll();
            initialized=b;
            return b;
        }
	}
    /*
     * called when workspace is closing
     */
    public void workspaceClosing()
    {
        // Emptying the tables and dropping the ids and the cache entry means the next getInstance
        // call for this list builds a fresh storage.
        nodes.clear();
        elements.clear();
        junctions.clear();
        streamFileId =null;
        linkFileId = null;
        storageCache.remove(dataList);
        
    }
    /**
     * Opens the file through the workspace file manager in "UNLOCKED" mode and creates it if
     * opening returns null; returns null if the manager is unreachable, null, or throws
     * RemoteException.
     */
    private Identifier getFileForId(Identifier id)
    {
         
        RmiFileManager fm=null;
        try
        {
            fm = dataList.getWorkspace().getFileManager();
        }catch (Exception ex)
        {
            System.out.println("StreamAlignmentDataStorage.getFileForId: failed to get FileManager "+ex);
            return null;
        }
        Identifier tmpid = null;
        if (fm != null)
        {
            try
            {
                tmpid = fm.openFile("UNLOCKED", id);
                if (tmpid == null)
                {
                    tmpid = fm.newFile("UNLOCKED",id);
                }
            } catch (RemoteException ex)
            {
                System.out.println("StreamAlignmentDataStorage.getFileForId: error opening file "+ex);
                return null;
            }
        } else
        {
            System.out.println("StreamAlignmentDataStorage.getFileForId: null FileManager");
        }
        return tmpid;
    }
    
    
   /*
   * reads rss file and stores in data struct
   *
   * returns
   * true on success, false otherwise
   */
  public boolean loadAlignment(Identifier id)
  {
      // Clearing first makes a reload replace the tables rather than merge into them.
      nodes.clear();
      elements.clear();
      junctions.clear();
      HecFile file = id.getFile();
      try {
          BufferedReader reader = file.getBufferedReader();

          String s = reader.readLine();
          while (s != null) {

              // Blank lines separate sections in the written file and carry no data.
              if (s.length()==0)
              {
                  s = reader.readLine();
                  continue;
              }
              // Each header line is split at '=' into a key and a value; object blocks such as
              // StreamNode then read their own following lines from the same reader.
              String type = RMAIO.getType(s, "=");
              String param = RMAIO.getParam(s, "=");

              // the writer spells the name key "Alingment Name", so accept both spellings
              if (type.compareTo("Alignment Name") == 0 || type.compareTo("Alingment Name") == 0) {
                  setAlignmentName(param);
              } else if (type.compareTo("Description") == 0) {
                  // writeAlignment stores line breaks as '|' to keep the description on one line;
                  // this turns them back.
                  param=param.replace('|','\n');
                  setDescription(param);
              }    
              else if (type.compareTo("_nextLineIndex")==0)
                {
                    // The counters come before the objects in the written file, so the adjustments
                    // below can still raise them; for example _nextNodeIndex=3 followed by node 7
                    // leaves nextNodeIndex at 8.
                    nextElementIndex =(long)RMAIO.parseInt(param);
                }
                else if (type.compareTo("_nextNodeIndex")==0)
                {
                    nextNodeIndex =(long)RMAIO.parseInt(param);
                }
                else if (type.compareTo("_nextJuncIndex")==0)
                {
                    nextJunctionIndex =(long)RMAIO.parseInt(param);
                }
              
              //node data
              else if (type.equals("StreamNode")) {
                  int ix=RMAIO.parseInt(param);
                  // Integer.MIN_VALUE is taken as an unparsable index, and the entry is skipped
                  // without reading its block.
                  if (ix != Integer.MIN_VALUE) {
                      StreamNode n = new StreamNode();
                      n.setIndex(ix); //set before reading
                      // A node whose block fails to read is reported and left out; parsing
                      // continues with the next line.
                      if ((n.readData(reader)) ) {
                        nodes.put(new LongContainer(ix),n);
                        if (ix>=nextNodeIndex)
                        	nextNodeIndex=(long)(ix+1);
                      }
                      else
                      {
                          System.out.println("StreamAlignmentDataStorage:Error reading data for Node "+ix);
                      }
                  }
              }
              
              //stream element data
              else if (type.equals("StreamElement")) {
                  int ix=RMAIO.parseInt(param);
                  System.out.println("StreamAlignmentDataStorage: found stream id "+ix);
                  if (ix != Integer.MIN_VALUE) {
                      // Elements get this storage and their index through the constructor rather
                      // than setters.
                      StreamElement n = new StreamElement(this, ix); 
                      if ((n.readData(reader)) ) {
                        elements.put(new LongContainer(ix),n);
                        System.out.println(" StreamAlignmentDataStorage: added stream "+n.getName()+" id "+ix);
                        if (ix>=nextElementIndex)
                        	nextElementIndex=(long)(ix+1);
                      }
                      else
                      {
                          System.out.println("StreamAlignmentDataStorage:Error reading data for Element "+ix);
                      }
                  }
              }
              
              else if (type.equals("StreamJunction"))
              {
                  int ix=RMAIO.parseInt(param);
                  if (ix != Integer.MIN_VALUE) {
                      StreamJunction n = new StreamJunction();
                      n.setIndex(ix); //set before reading
                      // Junctions are given this storage before reading their block, likewise.
                      n.setAlignment(this);
                      if ((n.readData(reader)) ) {
                        junctions.put(new LongContainer(ix),n);
                        if (ix>=nextJunctionIndex)
                        	nextJunctionIndex=(long)(ix+1);
                      }
                      else
                      {
                          System.out.println("StreamAlignmentDataStorage:Error reading data for Junction "+ix);
                      }
                  }
              }
              
              else if (type.equals("StreamAlignDrawPropBegin"))
              {
                  drawProps.read(reader);
              }
              
              s = reader.readLine();
          }
          reader.close();
      } catch (IOException ex) {
          // Any IOException, including one raised while reading a block, stops the whole load and
          // returns false, leaving the tables partly filled.
          System.out.println("StreamAlignmentDataStorage:Failed to open file " + id.getPath());
          return false;
      }

      return true;
  }
  
  /*
   * loads the file containing model object links
   * in this case it is a list of elementId:refId
   * 
   * returns
   * true on success, false otherwise
   */
  public boolean loadLinks(Identifier id)
  {
      // Each non-blank line is "elementId:refId"; for example "4:12" adds a reference with id 12
      // and class name hec.fdajni.FdaStream to element 4.
      HecFile file = id.getFile();
      try {
          BufferedReader reader = file.getBufferedReader();

          String s = reader.readLine();
          while (s != null) {

              if (s.length()==0)
              {
                  s = reader.readLine();
                  continue;
              }
              StringTokenizer st = new StringTokenizer(s,":");
              // Lines without exactly two ':'-separated tokens are reported and skipped.
              if (st.countTokens()==2)
              {
                String strElId = st.nextToken();
                String strRefId = st.nextToken();
                long elId = RMAIO.parseLong(strElId);
                long refId = RMAIO.parseLong(strRefId);
                // Long.MIN_VALUE is taken as an unparsable number, and such a line is skipped
                // without a message.
                if (elId != Long.MIN_VALUE && refId!= Long.MIN_VALUE)
                {
                    lookupKey._value=elId;
                    DataObject el = (hec.model.DataObject)elements.get(lookupKey);
                    // A link to an element not in the table is reported and dropped, which is why
                    // links load after the alignment.
                    if (el != null)
                    {
                        DataObjectReference rf = new DataObjectReference(refId,"hec.fdajni.FdaStream");
                        el.addObjectReference(rf);
                        System.out.println("added ref id "+refId+" to stream id "+elId);
                    }
                    else
                    {
                        System.out.println("StreamAlignmentDataStorage: failed to find stream with id "+elId);
                    }
                }
              }
              else
              {
                  System.out.println("StreamAlignmentDataStorage: bad link line "+s);
              }
              
             s = reader.readLine();
          }
          reader.close();
      } catch (IOException ex) {
          System.out.println("StreamAlignmentDataStorage:Failed to open file " + id.getPath());
          return false;
      }

      return true;
      
  }
    
    
    /*
     *	store the object in  the data storage.
     */
  @Override
  public boolean storeObject(Object o)
	{
		//check for correct instance ///
		if (!(o instanceof DataObject))
                {
			// Anything that is not a DataObject is refused.
			return false;
                }

                Hashtable h=null;
                //store off in correct hashable.
		if (o instanceof StreamElement)
                {
                    h = elements;
		}
                else if (o instanceof StreamNode)
                {
                    h=nodes;
                }
                else if (o instanceof StreamJunction)
                {
                    h=junctions;
                }
                
                // Objects are filed under their current id as is, replacing any entry with that
                // id; unlike addNewObject no id is assigned and the counters are not moved.
                if (h != null)
                {
                    //store it
                    DataObject obj = (DataObject)o;
                    h.put(new LongContainer(obj.getId()),obj);
                    return true;
                }
                else
                {
                    // A DataObject that is not a node, element or junction has no table.
                    return false;
                }
      }

	/*
     *	get list of data objects from the storage object
     * where className is the object class name we want
     */
	@Override
	public Object[] getDataObjectIdList( String className)
	{
		//verify we know how to deal with class.

        try
        {
            // Only checks that the class can be loaded; getObjectList still returns null for any
            // class other than the three stream types.
            Class cl=Class.forName(className);
        }catch (ClassNotFoundException ex)
        {
            System.out.println("StreamAlignmentDataStorage.getDataObjectIdList: can't find class "+className+" "+ex);
            return null;
        }
        
     
        return getObjectList(className);
   }
    
    
  /*
   * get a list of data objects from the underlying data
   * storage that are instances of the class 'className'.
   *
   * returns
   * an array of 0 to many data objects, or null for an unknown class
   */
    public DataStruct[] getObjectList(String className)
    {
        // tableForClass matches the exact class name, so a subclass name gets null.
        Hashtable h=null;
        if ((h=tableForClass(className)) == null)
            return null;
        else
        {
            // The array has one slot per entry, in Hashtable enumeration order, which need not
            // follow the ids.
            DataObject[] objects = new DataObject[h.size()];
            int ix=0;
            java.util.Enumeration e=h.elements();
    
            while (e.hasMoreElements())
            {
                DataObject talp = (DataObject)e.nextElement();
                objects[ix++]=talp;
            }
    
            return (DataStruct[])(Object)objects;
        }
    }
    
        
    	/*
	 *	Save the data representation in memory to disk.
	 */
  public boolean save()
  {
	//create a file.
            if (writeAlignment(streamFileId))
            {    
                // The link file is written only after the alignment file succeeds, so a failed
                // alignment write leaves the old link file in place.
                return writeLinks(linkFileId);
            }
            else
            {
                return false;
            }
  }
  
  /**
   * Writes name, description, the three counters, then every node, element and junction block and
   * the draw properties, the order loadAlignment expects; returns false on a null id or any
   * exception.
   */
  public boolean writeAlignment(Identifier id)
  {
      if (id==null)
          return false;
      
      HecFile file=id.getFile();
      
        System.out.println("writing "+file.getPath());

        try {
            BufferedWriter writer = file.getBufferedWriter();

            //file format
            writer.write("Alingment Name=" + getAlignmentName());
            writer.newLine();
            writer.newLine();
            // Line breaks become '|' so the value stays on one line; loadAlignment reverses this.
            writer.write("Description=" + getDescription().replace('\n', '|'));
            writer.newLine();
            writer.newLine();
            
            writer.write("_nextLineIndex=" + nextElementIndex);
            writer.newLine();
            writer.write("_nextNodeIndex=" + nextNodeIndex);
            writer.newLine();
            writer.write("_nextJuncIndex=" + nextJunctionIndex);
            writer.newLine();
            
            //write the nodes
            Enumeration e=nodes.elements();
            while (e.hasMoreElements())
            {
                StreamNode node = (StreamNode)e.nextElement();
                if (node != null)
                   node.writeData(writer);
            }
 
            //write the stream elements
            Enumeration f=elements.elements();
            while (f.hasMoreElements())
            {
                StreamElement node = (StreamElement)f.nextElement();
                if (node != null)
                   node.writeData(writer);
            }
            
            //writer the juntions
            Enumeration g=junctions.elements();
            while (g.hasMoreElements())
            {
                StreamJunction junc = (StreamJunction)g.nextElement();
                if (junc!=null)
                    junc.writeData(writer);
            }
            
            //write propery stuff
            drawProps.write(writer);
           
            writer.flush();
            writer.close();
            // The HecFile is saved after the writer is closed, so the file holds the complete
            // text.
            file.save();

        } catch (IOException ex) {
            System.out.println("StreamAlignmentDataStorage:Failed to open file " + id.getPath());
            return false;
        } catch (Exception ex)
        {
            System.out.println("StreamAlignmentDataStorage: Error saving file "+
                                id.getPath()+" error="+ex);
            ex.printStackTrace();
            return false;
        }
        
      return true;
      
  }
  
  /**
   * Writes one "elementId:refId" line per element that has at least one reference, using only the
   * first; an element with references 12 and 15 gives "4:12".
   */
  public boolean writeLinks(Identifier id)
  {
        if (id==null)
          return false;
      
        HecFile file=id.getFile();
      
        System.out.println("writing "+file.getPath());

        try {
            
            BufferedWriter writer = file.getBufferedWriter();

            Enumeration e=elements.elements();
            while (e.hasMoreElements())
            {
                    DataObject el = (DataObject)e.nextElement();
                    DataObjectReference[] r = el.getObjectReferences();
                    if (r != null)
                    {  
                        if (r.length >0)
                        {
                            RMAIO.fout(writer,el.getId()+":"+r[0].id);
                        }
                    }
            }

            writer.flush();
            writer.close();
            file.save();

        } catch (IOException ex) {
            System.out.println("StreamAlignmentDataStorage:Failed to open file " + id.getPath());
            return false;
        }
        
      return true;
      
  }
  
	/*
	 *	remove an object from the storage sstem
	 */
	public boolean removeObject (long id, String className)
	{
            // Returns true for any known class, whether or not an object with that id was present.
            Hashtable h=null;
            if ((h=tableForClass(className)) != null)
            {
                lookupKey._value=id;
                h.remove(lookupKey);
                return true;
            }
            else
            {
                System.out.println("StreamAlignmentDataStorage.removeObject: don't know how to deal with class "+className);
                return false;
            }
  }

	/*
	 *	add a new object to the data  rep.
	 *      on success return id, -1 otherwise
	 */
    public long addNewObject(Object o)
	{
            //do we have the right instance
            
            Hashtable h=null;
            // Assigns an id from the matching counter when the object's id is below 1, files the
            // object under that id and returns it.
            if (o instanceof DataObject)
            {
                DataObject dob = (DataObject)o;
                        
                //find the correct table
                if (o instanceof StreamNode)
                {
                    h=nodes;
                    
                    //if no stream node id, create one
                    if (dob.getId()<1)
                    {
                        // The fresh id is also used as the object's index, as loadAlignment keys
                        // objects by their index.
                        dob.setId(nextNodeIndex());
                        ((StreamNode)dob).setIndex((int)dob.getId());
                    }
                    
                }
                else if (o instanceof StreamElement)
                {
                    h=elements;
                    
                    //if no stream element id, create one
                    if (dob.getId()<1)
                    {
                        dob.setId(nextElementIndex());
                        ((StreamElement)dob).setIndex((int)dob.getId());
                        // New elements also get default text; with nextElementIndex at 5 the
                        // element becomes id 5, named "Stream 5" with description "Stream 5
                        // description", and the counter moves to 6.
                        dob.setName("Stream "+dob.getId());
                        dob.setDescription(dob.getName()+" description");
                    }                    
                    
                }
                else if (o instanceof StreamJunction)
                {
                    h=junctions;
                    
                    //if no stream junction id, create one
                    if (dob.getId()<1)
                    {
                        dob.setId(nextJunctionIndex());
                        ((StreamJunction)dob).setIndex((int)dob.getId());
                    }                     
                    
                }
                
                //form the key
                LongContainer key = new LongContainer(dob.getId());
                
                //put it in the hash
                if (h!= null)
                    h.put(key,o);
                
                return dob.getId();
            }
            else
            {
                // Only non-DataObject input reaches here, and -1 is the failure value.
                System.out.println("StreamAlignmentDataStorage.addNewObject: Error don't know how to deal with "+o.getClass());
                return -1;
            }
	}


  

    /**
     * Returns the object filed under this id, or null if there is none or the class name is not
     * one of the three stream types.
     */
    public Object loadObject(long id, String className)
    {
        Hashtable h=null;
            if ((h=tableForClass(className)) != null)
            {
                lookupKey._value=id;
                return h.get(lookupKey);
            }
            else
            {
                System.out.println("StreamAlignmentDataStorage.loadObject: can't deal with class "+className);
                return null;
            }
    }

    /**
     * Returns the current value and then advances it, so each call under the lock yields a
     * distinct id.
     */
    private long nextNodeIndex()
    {
        synchronized (lock)
        {
            long index = nextNodeIndex;
            nextNodeIndex++;
            lock.notifyAll();
            return index;
        }
        
    }
    private long nextElementIndex()
    {
        synchronized (lock)
        {
            long index = nextElementIndex;
            nextElementIndex++;
            lock.notifyAll();
            return index;
        }
        
    }
    private long nextJunctionIndex()
    {
        synchronized (lock)
        {
            long index = nextJunctionIndex;
            nextJunctionIndex++;
            lock.notifyAll();
            return index;
        }
        
    }
    
    /**
     * Maps the fully qualified class name of StreamElement, StreamJunction or StreamNode to its
     * table; any other name, including a subclass, gives null.
     */
    private Hashtable tableForClass(String className)
    {
        Hashtable h=null;
        if (className.equals(StreamElement.class.getName()))
                h=elements;
        else if (className.equals(StreamJunction.class.getName()))
                h=junctions;
        else if (className.equals(StreamNode.class.getName()))
                h=nodes;
        
        return h;
    }
    
    public void setAlignmentName(String nm)
    {
        alignmentName=nm;
    }
    public void setDescription(String desc)
    {
        description=desc;
    }
    public String getAlignmentName()
    {
        return alignmentName;
        
    }
    public String getDescription()
    {
        return description;
    }

    /**
     * Scans every node and compares getIndex instead of looking up the id key, so it finds a node
     * whose index differs from its table key; returns null when no node matches.
     */
    public StreamNode getNode(int id)
    {
        //search the list of nodes to find the matching id
        Enumeration e=nodes.elements();
        while (e.hasMoreElements())
        {
            Object obj = e.nextElement();
            if (obj != null)
            {
                if ( (obj instanceof StreamNode) )
                {
                    StreamNode n = (StreamNode)obj;

                    if (n.getIndex()==id)
                    {
                        return n;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The stream whose line passes nearest the point, if within the distance; else null.
     */
    public StreamElement findReach(hec.geometry.WorldPt wp, double distance)
    {
        StreamElement nearest = null;
        // Starting the best distance at the limit makes the limit inclusive; with a limit of 10
        // and streams at 12 and 10, the one at 10 is returned.
        double nearestDistance = distance;
        DataStruct[] streams = getObjectList(StreamElement.class.getName());
        for (int i = 0; streams != null && i < streams.length; i++)
        {
            StreamElement stream = (StreamElement) streams[i];
            // Streams without a line or with no points cannot be measured and are skipped.
            if (stream.getLine() == null || stream.getLine().pts.isEmpty())
            {
                continue;
            }
            double d = stream.getLine().getNearestLocation(wp, new hec.geometry.WorldPt());
            // Using <= means that among streams at the same distance the last one in enumeration
            // order wins.
            if (d <= nearestDistance)
            {
                nearest = stream;
                nearestDistance = d;
            }
        }
        return nearest;
    }


    
}
